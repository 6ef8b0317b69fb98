/*
 * Hosts a ViewPager of tip pages built by TipPagerAdapter for the user in the arguments, with a
 * TabLayout bound to it. Socket events that arrive between onResume and onPause are passed on only
 * to the page currently shown, and only when that page is a BuyTipFragment. Selecting page 1 asks
 * a HistoryFragment there to load its history. onViewReady attaches a showcase hint to the second
 * tab once layout has run, and onDetach clears that hint.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soccer.gfb.R;

import plus.stream.footballtip.adapter.TipPagerAdapter;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;

public class TipFootballFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TipPagerAdapter pagerAdapter;
    private MultiShowCaseView tabHelper;

    public static TipFootballFragment newInstance(User user) {
        TipFootballFragment fragment = new TipFootballFragment();
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the TabLayout's internal children by position: child 0 is taken as the tab strip, its
     * child 1 as the second tab, and that tab's child 1 as its title text. If the structure
     * differs, a cast or lookup throws, the trace is printed and no hint is shown.
     */
    private void setupTabHelper(final View parent) {
        try {
            LinearLayout viewGroup = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout child = (LinearLayout) viewGroup.getChildAt(1);
            final TextView tabTwo = (TextView) child.getChildAt(1);
            tabHelper = TipPresenter.showBuyTip(parent, tabTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is registered in onResume and removed in onPause, so messages only arrive between those two
     * lifecycle calls.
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

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        super.onSocketConnected(socket, reconnect);
        // Only the page currently shown hears of the connection, and only if it is a BuyTipFragment.
        // Other pages never see it.
        if (viewPager != null && pagerAdapter != null) {
            // The adapter is asked for the fragment at the shown index; any other page type is
            // passed over.
            int index = viewPager.getCurrentItem();

            android.support.v4.app.Fragment fragment;
            fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof BuyTipFragment) {
                ((BuyTipFragment)fragment).onSubscriptionChanged(socket, reconnect);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tip_football;
    }

    public void onViewReady(final View parent) {
        if (parent == null) return;
        // Posting to tabLayout delays the lookup until its tabs have been laid out. tabLayout is
        // assigned in initViews, so this must not be called before initViews has run.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setupTabHelper(parent);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.TipBongDaFragmentTitle);
    }

    @Override
    public void onMessageReceived(String message) {
        super.onMessageReceived(message);

        // Uses the same routing as onSocketConnected, handing the raw message to the visible page
        // as a purchase result.
        if (viewPager != null && pagerAdapter != null) {
            int index = viewPager.getCurrentItem();

            android.support.v4.app.Fragment fragment;
            fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof BuyTipFragment) {
                ((BuyTipFragment)fragment).onPurchaseSuccess(message);
            }
        }

    }

    @Override
    protected void initViews() {
        User user = getArguments().getParcelable("GLF_User");

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new TipPagerAdapter(getContext(), getChildFragmentManager(), user);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                android.support.v4.app.Fragment fragment;
                // Only index 1 triggers a load, and only if the adapter returns a HistoryFragment
                // there, so history is fetched when that tab is selected rather than when the
                // pager is built.
                if (position == 1 && pagerAdapter != null) {
                    fragment = pagerAdapter.getItem(position);
                    if (fragment != null && fragment instanceof HistoryFragment)
                        ((HistoryFragment) fragment).loadHistory();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, which the child lookups in
        // setupTabHelper rely on.
        tabLayout.setupWithViewPager(viewPager);
        if (!AppUtils.showTipterOpenHis) {
            // The tab strip is only hidden; the pager, its adapter and its page-change listener
            // stay set up.
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String response, int code) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tabHelper != null) {
            // Removes the showcase hint created in setupTabHelper when the fragment leaves its
            // activity.
            tabHelper.clear();
        }
    }

}
