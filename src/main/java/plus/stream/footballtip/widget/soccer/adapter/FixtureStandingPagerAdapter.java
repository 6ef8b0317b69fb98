/*
 * Supplies a two-page ViewPager for one league and season, where page 0 is a LeagueView and page 1
 * a StandingView, both built from the same league id and season. instantiateItem creates each page
 * on demand and records it in a SparseArray keyed by position, and destroyItem removes it again.
 * As a result, getPage returns only pages the pager currently holds.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.soccer.views.BaseSoccerView;
import plus.stream.footballtip.widget.soccer.views.LeagueView;
import plus.stream.footballtip.widget.soccer.views.StandingView;

public class FixtureStandingPagerAdapter extends PagerAdapter {
    /**
     * Holds only attached pages, so getPage returns null for a position that was destroyed or has
     * not been instantiated yet.
     */
    SparseArray<BaseSoccerView> pages = new SparseArray<>();
    String leagueId, season;
    private Context context;

    public FixtureStandingPagerAdapter(Context context, String id, String season) {
        this.context = context;
        this.leagueId = id;
        this.season = season;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseSoccerView page = createPage(position);
        pages.put(position, page);
        container.addView(page);
        return page;
    }

    public BaseSoccerView createPage(int position) {
        // Any position other than 0 yields a standings page; getCount limits positions to 0 and 1.
        if (position == 0) {
            return new LeagueView(context, leagueId, season);
        } else {
            return new StandingView(context, leagueId, season);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public BaseSoccerView getPage(int tabIndex) {
        return pages.get(tabIndex);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.page_fixture) : context.getString(R.string.page_standing);
    }
}
