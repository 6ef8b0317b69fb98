/*
 * Shows one league's fixture and standing pages in tabs and feeds them data from the socket. The
 * league id and name come from the arguments bundle built by newInstance. initViews builds the
 * pager and, 300 ms later, requests the league detail and standing. The base class does not parse
 * those replies, so they reach onEvent as raw text, and onEvent passes them to every page the
 * adapter holds.
 */
package plus.stream.footballtip.widget.soccer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.soccer.adapter.FixtureStandingPagerAdapter;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.views.BaseSoccerView;

public class LeagueFragment extends BaseSoccerFragment {

    String leagueId;
    FixtureStandingPagerAdapter pagerAdapter;
    String leagueName;

    public static Fragment newInstance(String leagueId, String leagueName) {
        LeagueFragment fragment = new LeagueFragment();
        Bundle bundle = new Bundle();
        bundle.putString("leagueId", leagueId);
        bundle.putString("leagueName", leagueName);
        fragment.setArguments(bundle);
        return fragment;
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the call to the base onCreateView.
        final Bundle data = getArguments();
        if (data != null) {
            leagueId = data.getString("leagueId");
            leagueName = data.getString("leagueName");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onEvent(String event, Object obj) {
        // Only standing and detail events pass, matched without regard to case. Each existing page
        // gets the same event; pages that are null are skipped.
        if (pagerAdapter != null && isTabEvent(event)) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                BaseSoccerView view = pagerAdapter.getPage(i);
                if (view != null) {
                    view.handleEvent(event, obj);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ketqua;
    }

    @Override
    protected String getTitle() {
        // Requires a league name in the arguments.
        return leagueName.toUpperCase();
    }

    @Override
    protected void initViews() {
        pagerAdapter = new FixtureStandingPagerAdapter(getActivity(), leagueId, leagueName);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive, so onEvent can reach pages
        // that are not on screen.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
        // Both requests go out 300 ms later from the pager's message queue.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoccerMessageSender.sendDetail(leagueId);
                SoccerMessageSender.sendStanding(leagueId);
            }
        }, 300);


    }

    boolean isTabEvent(String event) {
        return event.equalsIgnoreCase("standing") || event.equalsIgnoreCase("detail");
    }

    @Override
    public void loadData() {
        super.loadData();
        // The callback is removed here and registered again in onResume(), so data arrives only while the
        // fragment is resumed.
        removeCallback();
    }

    @Override
    public void onResponse(String text, int errorCode) {

    }
}
