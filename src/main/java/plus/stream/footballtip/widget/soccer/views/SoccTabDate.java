/*
 * Shows a scrollable strip of eleven date tabs with today in the middle, and reports the chosen
 * day to a listener. The dates are built once and reused. populateTabs rebuilds the tabs from
 * them, attaches the selection listener and posts scrollTask. scrollTask selects the middle tab
 * after the current message, so a listener set right after construction is still told about today.
 * Reselecting a tab asks the listener to reload.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SoccTabDate extends LinearLayout {

    private DateSelectionListener dateListener;

    TabLayout tabLayout;

    private ArrayList<Date> dates = new ArrayList<>();

    /**
     * Odd, so that dayCount / 2 = 5 is the middle index, with five tabs on either side.
     */
    private final int dayCount = 11;

    Runnable scrollTask = new Runnable() {

        @Override
        public void run() {

            if (tabLayout == null) {
                populateTabs();
                return;
            }

            // Index 5 of 11 is today, because the dates start five days back.
            if (tabLayout != null && tabLayout.getTabCount() > (dayCount / 2)) {
                TabLayout.Tab tab = tabLayout.getTabAt(dayCount / 2);
                if (tab != null) {
                    tab.select();
                }
            }

        }
    };

    public SoccTabDate(Context context) {
        super(context);
        initTabs();
    }

    public SoccTabDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    // Days from five days ago to five days ahead, today in the middle
    private void fillDates() {
        for (int i = 0; i < dayCount; i++) {
            // A new Calendar on each pass keeps every date at the current time of day, moved by i
            // - 5 days.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, i - dayCount / 2);
            dates.add(calendar.getTime());
        }
    }

    void initTabs() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.soccer_tabdate, this, true);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSmoothScrollingEnabled(true);

        populateTabs();
    }

    public void populateTabs() {
        // Dates are filled only when the list is empty, so later calls reuse the first range of
        // days.
        if (dates == null || dates.size() == 0) {
            fillDates();
        }

        tabLayout.removeAllTabs();

        for (int i = 0; i < dates.size(); i++) {
            DateTabView dateTabView = new DateTabView(getContext(), i, dates.get(i), null);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(dateTabView);

            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast relies on every tab holding the DateTabView set above.
                DateTabView dateTab = (DateTabView) tab.getCustomView();

                dateTab.setActiveColor();

                int index = tabLayout.getSelectedTabPosition();

                if (dateListener != null) {
                    // Reports the date together with its tab position, 0 to 10.
                    dateListener.onDateSelected(dateTab.date, index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                DateTabView dateTab = (DateTabView) tab.getCustomView();

                dateTab.applyColors();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (dateListener != null) {
                    dateListener.onReload();
                }
            }
        });

        scheduleScroll();
    }

    public void scheduleScroll() {
        if (tabLayout == null) {
            return;
        }

        // Removing the task first leaves at most one selection pending when this is called
        // repeatedly.
        tabLayout.removeCallbacks(scrollTask);
        tabLayout.postDelayed(scrollTask, 0);
    }

    public void setHandlerClick(DateSelectionListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface DateSelectionListener {
        void onDateSelected(Date date, int extraClick);

        void onReload();
    }
}
