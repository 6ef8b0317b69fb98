/*
 * Shows one match's detail page: a header with time, status, team names, flags and scores, above a
 * pager whose pages 0, 1 and 2 are the summary, statistics and head-to-head fragments. initViews
 * reads the MatchDetail from the "Match" argument, binds the header views, builds the pager and
 * reports the match through trackView. Pushed data reaches onEvent only while the callback is
 * registered, which is from onResume to onPause. A match event replaces the shared match field and
 * redraws the header and the summary page. Statistic and h2h events are forwarded to the child
 * fragments that pagerAdapter holds.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.HashMap;

import plus.stream.footballtip.support.UiUtils;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TabLayout;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.BaseSoccerFragment;
import plus.stream.footballtip.widget.soccer.adapter.DetailPagerAdapter;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.FixtureList;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.PercentStat;
import plus.stream.footballtip.widget.soccer.views.ContentWrappingViewPager;

public class DetailMatchFragment extends BaseSoccerFragment {

    public static String TAG = "DetailMatchFragment";
    private TextView timeView;
    private TextView statusView;
    private TextView scoreView;
    private TextView vsView;
    private TextView homeNameView;
    private TextView awayNameView;
    private TextView scoreHalfTimeView;
    private SimpleDraweeView homeFlagView;
    private SimpleDraweeView awayFlagView;
    private ContentWrappingViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    /**
     * Read by the header and by every child update. Any "update_match", "match" or "summary" event
     * replaces it, so later statistic and h2h updates carry the newest match.
     */
    public MatchDetail match;

    @SuppressLint("SetTextI18n")
    private void updateHeader() {
        // Does nothing until a match is set. The views are used without null checks, so initViews
        // must already have bound them.
        if (match == null) {
            return;
        }
        timeView.setText(match.getTitle());
        timeView.setColorText(Color.parseColor("#999999"));
        // A blank status text hides the status view; otherwise the text is shown.
        if (TextFormatter.isBlank(match.statusText)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText("" + match.statusText);
        }

        statusView.setColorText(Color.parseColor("#999999"));
        // Once the match status is FT, the separator between the two teams is replaced by two
        // spaces.
        if (match.getMatchStatus() == MatchDetail.MatchStatus.FT) {
            vsView.setText("  ");
        }
        UiUtils.loadImage(homeFlagView, match.homeFlag);
        UiUtils.loadImage(awayFlagView, match.awayFlag);
        homeNameView.setText(match.getAwayName());
        awayNameView.setText(match.getHomeName());
        // The final score line appears only when both score strings are non-blank; otherwise the
        // view is hidden.
        if (!TextFormatter.isBlank(match.awayFinalScore) && !TextFormatter.isBlank(match.homeFinalScore)) {
            scoreView.setText(match.awayFinalScore + " - " + match.homeFinalScore);
            scoreView.setVisibility(View.VISIBLE);
        } else {
            scoreView.setVisibility(View.GONE);
        }
        // hasValidScore decides whether the second score line, wrapped in brackets, is shown or
        // hidden.
        if (match.hasValidScore()) {
            scoreHalfTimeView.setText("(" + match.getScoreText() + ")");
        } else {
            scoreHalfTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * The match travels in the argument bundle, and initViews reads it back under the "Match" key.
     */
    public static DetailMatchFragment newInstance(Bundle bundle) {
        DetailMatchFragment fragment = new DetailMatchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Listens for pushed data only between onResume and onPause, so no events arrive for the page while it is
     * outside that span.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeCallback();
    }

    /**
     * Direct responses are ignored; this page reacts only to pushed events.
     */
    @Override
    public void onResponse(String response, int event) {
    }

    @Override
    public void onEvent(String event, Object data) {
        // A null payload is dropped before the switch, so each cast below sees non-null data.
        // Event names not listed fall through with no effect.
        if (data == null) {
            return;
        }
        switch (event) {
            case "update_match":
            case "match":
            case "summary":
                // All three of these event names carry a whole MatchDetail. It replaces the stored
                // match before the header and the summary page are redrawn.
                match = (MatchDetail) data;
                if (match != null) {
                    updateHeader();
                    updateSummary();
                }
                break;
            case "statistic":
                updateStatistics((ArrayList) data);
                break;
            case "h2h":
                updateHeadToHead((HashMap<String, FixtureList>) data);
                break;
        }
    }

    /**
     * Pushes the current match into page 0 when that page is a MatchSummaryFragment; nothing
     * happens before setupPager has created the adapter. If the child has no match in its
     * arguments yet, one is stored there, because MatchSummaryFragment.initViews builds its panel
     * from that argument.
     */
    void updateSummary() {
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getItem(0);
            if (fragment != null && fragment instanceof MatchSummaryFragment) {
                if (fragment.getArguments() == null || fragment.getArguments().getSerializable("Match") == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Match", match);
                    fragment.setArguments(bundle);
                }
                MatchSummaryFragment fragment1 = (MatchSummaryFragment) fragment;
                // setMatch returns early while the child's panel is not built yet, so the argument
                // set above is what reaches a child whose views come later.
                fragment1.setMatch(match);
            }
        }
    }

    /**
     * Forwards head-to-head fixtures to page 2, together with the current match, when that page is
     * an H2hFragment.
     */
    private void updateHeadToHead(HashMap<String, FixtureList> data) {
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getItem(2);
            if (fragment != null && fragment instanceof H2hFragment) {
                if (fragment.getArguments() == null || fragment.getArguments().getSerializable("Match") == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Stats", data);
                    fragment.setArguments(bundle);
                }
                H2hFragment fragment1 = (H2hFragment) fragment;
                fragment1.setData(match, data);
            }
        }
    }

    /**
     * Follows the same pattern for page 1: the statistics go to MatchStatsFragment.updateStats
     * along with the current match.
     */
    void updateStatistics(ArrayList<PercentStat> stats) {
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getItem(1);
            if (fragment != null && fragment instanceof MatchStatsFragment) {
                if (fragment.getArguments() == null || fragment.getArguments().getSerializable("Match") == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Stats", stats);
                    fragment.setArguments(bundle);
                }
                MatchStatsFragment fragment1 = (MatchStatsFragment) fragment;
                fragment1.updateStats(match, stats);
            }
        }
    }

    /**
     * Builds the pager and the tab strip and links them both ways: swiping to a page selects its
     * tab, and tapping a tab moves the pager.
     */
    void setupPager() {
        viewPager = (ContentWrappingViewPager) rootView.findViewById(R.id.viewPager);
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabview);
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), match);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every tab alive, so pagerAdapter.getItem(0..2) can return a live fragment
        // to push updates into.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Re-fits the pager height to the page just selected, then moves the tab selection
                // to match.
                viewPager.wrapContentHeight();
                tabLayout.getTabAt(i).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Adds one custom text tab per adapter page. Every tab after the first starts with the
        // normal typeface that onTabUnselected also applies.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getContext());
            textView.setText(pagerAdapter.getPageTitle(i));
            textView.setColorText(2);
            textView.setGravity(Gravity.CENTER);
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
            if (i != 0) {
                ((TextView) tab.getCustomView()).setTypeface(null, Typeface.NORMAL);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView()).setTypeface(null, Typeface.BOLD);
                // When the change came from onPageSelected, the pager is already on this page, so
                // it is not set again.
                if (viewPager.getCurrentItem() == tab.getPosition()) {
                    return;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView()).setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Starts with the first tab selected, matching setCurrentItem(0) above.
        tabLayout.getTabAt(0).select();
    }

    void trackView() {
        if (match == null) {
            return;
        }
        // Reports the opened match by its matchId; nothing is sent while match is null.
        SoccerMessageSender.sendMatch(match.matchId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.socc_detail_match_fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_detail_socc);
    }

    @Override
    protected void initViews() {
        // Without arguments, match stays null: the adapter is built with null, and trackView sends
        // nothing.
        if (getArguments() != null) {
            match = (MatchDetail) getArguments().getSerializable("Match");
        }
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        // Fill-viewport makes the scroll content at least as tall as the scroll view.
        scrollView.setFillViewport(true);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        statusView = (TextView) rootView.findViewById(R.id.tvStatus);
        scoreView = (TextView) rootView.findViewById(R.id.tvScore);
        vsView = (TextView) rootView.findViewById(R.id.tvVs);
        homeNameView = (TextView) rootView.findViewById(R.id.tvHomeName);
        awayNameView = (TextView) rootView.findViewById(R.id.tvAwayName);
        homeFlagView = (SimpleDraweeView) rootView.findViewById(R.id.flagHomeTeam);
        awayFlagView = (SimpleDraweeView) rootView.findViewById(R.id.flagAwayTeam);
        scoreHalfTimeView = (TextView) rootView.findViewById(R.id.tvScoreHaftTime);
        // The header is not filled here; it waits for the first match event to arrive in onEvent.
        setupPager();
        trackView();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The callback is removed after loadData as well as in onPause.
        removeCallback();
    }
}
