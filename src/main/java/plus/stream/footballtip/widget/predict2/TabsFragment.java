/*
 * Hosts the predict screen, a TabLayout above a ViewPager fed by TabsPagerAdapter. newInstance
 * puts a User into the fragment's arguments, and initViews reads it back, then links the tabs, the
 * pager and the adapter. The callback follows visibility: it is registered in onResume and removed
 * in onPause. loadData also removes it after the base class has loaded.
 */
package plus.stream.footballtip.widget.predict2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.widget.TabLayout;
import plus.stream.footballtip.widget.predict.adapter.TabsPagerAdapter;
import plus.stream.footballtip.widget.soccer.BaseSoccerFragment;

public class TabsFragment extends BaseSoccerFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;
    private User user;

    /**
     * The user is passed in the arguments bundle under "user", which stays with the fragment when
     * the system recreates it.
     */
    public static Fragment newInstance(User user){
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, and paired with the removal in onPause.
        registerCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeCallback();
    }

    @Override
    public void onEvent(String action, Object data) {
    }

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        super.onSocketConnected(socket, reconnect);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onResponse(String response, int tag) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.socc_tab_base_fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bottom_navigation_predict);
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }


    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        // Without arguments, for example when built without newInstance, user stays null.
        if (bundle != null) {
            user = (User) bundle.getParcelable("user");
        }
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The tabs are linked before the adapter is set and get their titles from the adapter's
        // getPageTitle().
        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager nests the tab fragments inside this fragment's lifecycle.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The callback is removed after the base class's loadData has run.
        removeCallback();
    }
}
