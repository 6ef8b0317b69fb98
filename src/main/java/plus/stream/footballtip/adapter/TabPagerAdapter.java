/*
 * Serves a fixed list of fragments to a ContentWrappingViewPager and asks the pager to fit its
 * height to whichever page becomes primary. The fit runs once per change of primary page, and only
 * after that page's fragment has a view.
 */
package plus.stream.footballtip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import plus.stream.footballtip.widget.soccer.views.ContentWrappingViewPager;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * -1 matches no page index, so the first primary page always triggers a fit.
     */
    private int currentPosition = -1;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The given list replaces the initial empty one and is kept by reference.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // currentPosition is updated only once the fragment has a view. Until then, each later
        // setPrimaryItem call for that page retries the fit. The cast requires the container to be
        // a ContentWrappingViewPager.
        if (position != currentPosition) {
            Fragment fragment = (Fragment) object;
            ContentWrappingViewPager pager = (ContentWrappingViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                currentPosition = position;
                pager.wrapContentHeight();
            }
        }
    }
}
