/*
 * Supplies the pages of the live-score ViewPager, and the page count depends on two global flags
 * in AppUtils: both flags give two pages, one gives one page and neither gives none. createPage
 * builds pages on demand and reuses a page the map already holds for that position; destroyItem
 * removes the entry. Page 0 is a MainView when the main page is enabled and a LiveView otherwise,
 * and later positions are LiveViews.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.soccer.views.BaseSoccerView;
import plus.stream.footballtip.widget.soccer.views.LiveView;
import plus.stream.footballtip.widget.soccer.views.MainView;

public class LiveScorePagerAdapter extends PagerAdapter {
    /**
     * Keyed by pager position; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    private Map<Integer, BaseSoccerView> pages = new HashMap<>();
    private Context context;
    private User settings;

    public LiveScorePagerAdapter(Context context, User settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseSoccerView page = createPage(position);
        pages.put(position, page);
        container.addView(page);
        return page;
    }

    public BaseSoccerView createPage(int position) {
        if (pages != null && pages.containsKey(position)) {
            return pages.get(position);
        } else {
            if (position == 0) {
                if (AppUtils.mainPageEnabled) {
                    return new MainView(context, settings);
                } else {
                    return new LiveView(context, settings);
                }
            }
            return new LiveView(context, settings);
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
        // The flags are read on every call, so a change to them shows up the next time the pager
        // asks for the count.
        if (AppUtils.mainPageEnabled || AppUtils.livePageEnabled) {
            if (AppUtils.mainPageEnabled && AppUtils.livePageEnabled) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "All" : "Live score";
    }
}
