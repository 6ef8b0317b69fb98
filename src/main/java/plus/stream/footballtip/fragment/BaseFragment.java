/*
 * Base for the app's screen fragments. onCreateView inflates the subclass layout and refreshes the
 * host toolbar. onViewCreated then stores the root view and calls initViews followed by
 * onViewReady. Socket traffic reaches a fragment through a FragmentCallbacks object that
 * registerCallback installs on the host BaseActivity; it forwards messages to onMessageReceived
 * and connections to onSocketConnected, and removeCallback takes the same object off again.
 * Outgoing messages go through the host's socket manager.
 */
package plus.stream.footballtip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import plus.stream.footballtip.activities.AbstractScreenActivity;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.network.FragmentCallbacks;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;

public abstract class BaseFragment extends Fragment implements Request.ResponseCallback{

    /**
     * Null until onViewCreated, so it may only be read from initViews, onViewReady or later;
     * updateToolbar and getTitle run before it is set.
     */
    protected View rootView;
    public FragmentCallbacks callbacks;

    /**
     * Finds the RecyclerView by id in rootView and gives it a vertical layout manager whose layout
     * pass catches IndexOutOfBoundsException, putting tag in the reported message so the failing
     * list can be told apart.
     */
    protected RecyclerView setupRecyclerView(int layoutId, final String tag) {
        RecyclerView list = rootView.findViewById(layoutId);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity()){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    // Report the layout failure instead of crashing
                    CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException " + tag));
                }
            }
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(lm);
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        // Runs before onViewCreated, so getTitle overrides cannot rely on views built in
        // initViews.
        updateToolbar();
        return v;
    }

    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        rootView = v;
        initViews();
        onViewReady();
    }

    protected abstract int getLayoutId();
    protected abstract void initViews();

    /**
     * Passes str to the host's analytics event log when the host is an AbstractScreenActivity;
     * with any other host, or none, it does nothing.
     */
    protected void setSubtitle(String str){
        if (getActivity() != null && getActivity() instanceof AbstractScreenActivity) {
            ((AbstractScreenActivity) getActivity()).logAnalyticsEvent(str);
        }
    }

    protected abstract String getTitle();

    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
    }

    protected void logDebug(String tag, String message) {
        Logger.log(tag, message);
    }

    public void updateToolbar(){
        // The title is shown only when the host activity has a support action bar; a
        // null title falls back to the fixed default text.
        if(getActivity() != null && ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            String title = getTitle() == null ? "KET QUA LIVE" : getTitle();
            AbstractScreenActivity activity = (AbstractScreenActivity)getActivity();
            activity.setToolbarTitle(title.toUpperCase());
        }

        // The back button follows showsBackButton, and setNetworkAvailable receives whatever
        // hasToolbarMenu returns.
        if(getActivity() != null){
            ((AbstractScreenActivity)getActivity()).setBackButtonVisible(showsBackButton());
            ((AbstractScreenActivity)getActivity()).setNetworkAvailable(hasToolbarMenu());
        }
    }

    protected boolean showsBackButton() {
        return true;
    }

    public void onMessageReceived(String message) {
    }

    protected void onViewReady() {

    }

    public void loadData() {
    }

    public boolean hasToolbarMenu() {
        return false;
    }

    public void removeCallback() {
        // Must follow registerCallback, because it clears whichever callbacks object is currently
        // stored in the field; before any registration that field is null.
        assert getHostActivity() != null;
        getHostActivity().clearSocketListener(callbacks);
    }

    public void registerCallback() {
        // A fresh listener is built on each call and replaces the field, so the host only ever
        // gets the latest one; without a host it is stored but not installed.
        callbacks = new FragmentCallbacks() {
            @Override
            public Context getContext() {
                return getAppContext();
            }

            @Override
            public void onMessage(String message) {
                BaseFragment.this.onMessageReceived(message);
            }

            @Override
            public void onConnected(ServerMessage socket, boolean reconnect) {
                // Lets FragmentCallbacks run its own connection handling before the fragment hook
                // sees the socket.
                super.onConnected(socket, reconnect);

                BaseFragment.this.onSocketConnected(socket, reconnect);
            }
        };

        if (getHostActivity() != null) {
            getHostActivity().setSocketListener(callbacks);
        }
    }

    public Context getAppContext() {
        return getContext();
    }

    public BaseActivity getHostActivity() {
        return getActivity() != null ? ((BaseActivity) getActivity()): null;
    }

    /**
     * Requires an attached host whose socket manager exists; the assert checks this only when
     * assertions are enabled.
     */
    public void sendMessage(String msg) {
        assert getHostActivity() != null && getHostActivity().getSocketManager() != null;
        getHostActivity().getSocketManager().sendMessage(msg);
    }

}
