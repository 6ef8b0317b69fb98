/*
 * Hosts the live score pager and keeps its data fresh over the socket. The user's access token is
 * sent to join the room at setup, on every resume and after a reconnect. Selecting page 0
 * refreshes the current tab once. Any other page starts a timer that requests live data every 30
 * seconds while autoRefresh is set, and onPause clears that flag and cancels the timer. Events go
 * only to the tab on screen, and a reconnect also refreshes an open match dialog.
 */
package plus.stream.footballtip.widget.soccer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soccer.gfb.R;

import java.util.Timer;
import java.util.TimerTask;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TabLayout;
import plus.stream.footballtip.widget.soccer.adapter.LiveScorePagerAdapter;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.dialog.MatchDetailDialog;
import plus.stream.footballtip.widget.soccer.views.BaseSoccerView;

public class LiveFragment extends BaseSoccerFragment {
    private Timer refreshTimer;
    private LiveScorePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean autoRefresh = true;
    /**
     * Set by onPause so that onResume knows to rejoin and reselect the current page.
     */
    private boolean paused = false;
    private User user;


    public static Fragment newInstance(User user, boolean isLive) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("isLive", isLive);
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the dialog's match again by its id.
     */
    private static void refreshMatch(MatchDetailDialog dialog) {
        SoccerMessageSender.sendMatch(dialog.match.matchId);
    }

    /**
     * Returns the adapter's page for the current pager position, or null until initViews has set
     * up both the pager and the adapter.
     */
    private BaseSoccerView getCurrentTab() {
        if (this.viewPager != null && this.pagerAdapter != null) {
            return this.pagerAdapter.createPage(this.viewPager.getCurrentItem());
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback();
        autoRefresh = true;
        // The room is joined on every resume, including the first.
        SoccerMessageSender.sendJoinRoom(getUserId());
        // After a pause the room is joined a second time, and the current page is selected again
        // by hand (setCurrentItem fires nothing for the same page), so the tab reloads and the
        // live polling timer starts again.
        if (paused) {
            SoccerMessageSender.sendJoinRoom(getUserId());
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem());
                pageListener.onPageSelected(viewPager.getCurrentItem());
            }
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh timer and sets autoRefresh off, so no live requests go out while
        // paused. The timer is rebuilt on resume or when the user changes page again.
        removeCallback();
        autoRefresh = false;
        paused = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onEvent(String event, Object obj) {
        // Only the current tab receives events.
        BaseSoccerView view = getCurrentTab();
        if (view != null) {
            view.handleEvent(event, obj);
        }
    }

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        super.onSocketConnected(socket, reconnect);
        try {
            // After a reconnect the room is joined again for this user.
            if (reconnect) {
                SoccerMessageSender.sendJoinRoom(getUserId());
            }
            BaseSoccerView view = getCurrentTab();
            if (view != null) {
                view.onRefresh(reconnect);
            }
            // A visible dialog that holds a match is refreshed 500 ms later on the main thread.
            MatchDetailDialog dialog = MatchDetailDialog.getCurrent();
            if (dialog != null) {
                if (dialog.isVisible() && dialog.match != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refreshMatch(dialog), 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        // Without a user, the id is an empty string.
        return this.user != null ? this.user.getAccessToken() : "";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bottom_navigation_live);
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.socc_tab_base_fragment;
    }

    @Override
    protected void initViews() {
        // isLive picks the starting page: 1 when it is set, otherwise 0.
        boolean isLive = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.user = bundle.getParcelable("user");
            isLive = bundle.getBoolean("isLive");
        }
        // Joins using the user just read from the arguments, before the pager is built.
        SoccerMessageSender.sendJoinRoom(getUserId());
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // The whole tab bar container is hidden unless both pages (live_all and live_livescore)
        // are enabled; paging still works.
        if (!AppUtils.mainPageEnabled || !AppUtils.livePageEnabled) {
            ((View) tabLayout.getParent()).setVisibility(View.GONE);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout.setupWithViewPager(viewPager);
        this.pagerAdapter = new LiveScorePagerAdapter(getContext(), this.user);
        viewPager.setAdapter(pagerAdapter);
        // The listener is kept in pageListener so that onResume can call it directly.
        viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            boolean first = true;

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int j) {
                // When the pager starts on page 0, no selection event fires. So the first scroll
                // report with zero offset runs the page-0 branch once, and that refreshes
                // whichever tab is current at that moment.
                if (first && v == 0 && j == 0) {
                    onPageSelected(0);
                    first = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    BaseSoccerView view = getCurrentTab();
                    if (view != null) {
                        view.onRefresh(true);
                    }
                } else {
                    // Any earlier timer is cancelled first, so at most one polling timer runs. A
                    // cancelled Timer cannot be scheduled again, which is why a new one is
                    // created.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                    }
                    refreshTimer = new Timer();
                    // Runs at once and then every 30000 ms on the timer's own thread. Ticks that
                    // fire while autoRefresh is false send nothing.
                    refreshTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (autoRefresh) {
                                SoccerMessageSender.sendLiveRequest();
                            }
                        }
                    }, 0, 30000);
                }
            }
        });
        // Moving to page 1 fires onPageSelected, which starts polling.
        viewPager.setCurrentItem(isLive ? 1 : 0);
    }

    @Override
    public void loadData() {
        super.loadData();
        removeCallback();
    }

    @Override
    public void onResponse(String text, int errorCode) {

    }
}
