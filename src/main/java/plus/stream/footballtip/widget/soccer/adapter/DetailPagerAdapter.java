/*
 * Supplies the three pages of a match detail pager, each built around the same MatchDetail given
 * at construction: position 0 is a summary, 1 stats and 2 head-to-head. Pages are created on first
 * request and kept in a map by position, and page titles come from a parallel switch over the same
 * positions.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import plus.stream.footballtip.widget.soccer.fragment.DetailFragment;
import plus.stream.footballtip.widget.soccer.fragment.H2hFragment;
import plus.stream.footballtip.widget.soccer.fragment.MatchStatsFragment;
import plus.stream.footballtip.widget.soccer.fragment.MatchSummaryFragment;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Caches pages by position, so repeated getItem calls for one position return the same
     * fragment instead of building a new one.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private MatchDetail match;

    public DetailPagerAdapter(FragmentManager fm, MatchDetail match) {
        super(fm);
        this.match = match;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.containsKey(position)) {
            return fragments.get(position);
        }

        // A position outside 0 to 2 leaves this null, and that null is cached and returned like a
        // real page.
        DetailFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new MatchSummaryFragment(match);
                break;
            case 1:
                fragment = new MatchStatsFragment(match);
                break;
            case 2:
                fragment = new H2hFragment(match);
                break;
        }

        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the cases handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions without a case get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = "Summary";
                break;
            case 1:
                title = "Stats";
                break;
            case 2:
                title = "H2H";
                break;
        }
        return title;
    }
}
