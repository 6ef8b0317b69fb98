/*
 * Lists the users who predicted a given match and lets the viewer follow or unfollow each one.
 * onResume registers followListener and requests the list with the match id and "home_team" flag
 * from the arguments. The reply goes through ResponseParser to onParsed, which refills users and
 * refreshes the adapter. A row's follow tap goes to toggleFollow, which keeps the row in
 * selectedPosition until ProfileManager reports back to followListener, which updates that row. A
 * second parsed event, gated by AppUtils.showTipterOpenHis, opens a menu screen with the parsed
 * profile under "GLF_Viewer".
 */
package plus.stream.footballtip.widget.predict;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collection;

import plus.stream.footballtip.adapter.UserFollowAdapter;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.predict.parser.ResponseParser;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class PredictUserFollowFragment extends BaseFragment implements EventLogger {
    /**
     * Cleared and refilled in place on each list reply; followListener edits entries by index.
     */
    public ArrayList<TipItem> users = new ArrayList<>();
    private UserFollowAdapter adapter;
    private User session;
    /**
     * Index of the row whose follow request is pending; -1 means none.
     */
    private int selectedPosition = -1;

    private ProfileListener followListener = new ProfileListener() {
        @Override
        public void onFollowChanged(boolean doFollow, String targetId) {
            ProfileListener.super.onFollowChanged(doFollow, targetId);
            // Stops when no request is pending or the list has shrunk below the stored index since
            // the tap.
            if (users == null || selectedPosition < 0 || users.size() <= selectedPosition)
                return;
            TipItem tipItem = users.get(selectedPosition);
            tipItem.canFollow = !doFollow;
            users.set(selectedPosition, tipItem);
            adapter.notifyItemChanged(selectedPosition);
            // Resetting to -1 lets toggleFollow accept the next tap.
            selectedPosition = -1;
        }
    };

    // Only one follow request at a time; the listener above clears the pending position.
    private void toggleFollow(View view, TipItem tipItem, int position) {
        if (selectedPosition != -1)
            return;
        selectedPosition = position;
        // canFollow false means the user is already followed, so the tap unfollows.
        if (!tipItem.canFollow)
            ProfileManager.getInstance().unfollow(session.getUserId(), "" + tipItem.userId);
        else
            ProfileManager.getInstance().follow(session.getUserId(), "" + tipItem.userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_follow;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.list_user_predict).toUpperCase();
    }

    @Override
    protected void initViews() {
        session = Navigator.getCurrentUser();
        RecyclerView view = setupRecyclerView(R.id.rv, "UserPredict");
        // toggleFollow is handed over as the row callback, and this fragment as the parse receiver
        // for row events.
        adapter = new UserFollowAdapter(getContext(), users, this::toggleFollow, this);
        view.setAdapter(adapter);
    }

    public static PredictUserFollowFragment newInstance(Bundle arguments) {
        PredictUserFollowFragment fragment = new PredictUserFollowFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResponse(String response, int flag) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ProfileManager.getInstance().addListener(followListener);
        // The list is requested on every resume, after the listener is registered.
        loadUserPredictions();
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileManager.getInstance().removeListener(followListener);
    }

    @Override
    public void onParsed(String name, Object... data) {
        if (data == null || data.length == 0)
            return;
        switch (name) {
            case "list_user_predict":
                users.clear();
                users.addAll((Collection) data[0]);
                adapter.notifyDataSetChanged();
                break;
            // This event needs a Parcelable profile in the first slot and does nothing unless
            // AppUtils.showTipterOpenHis is set.
            case "2131362732":
                if (!AppUtils.showTipterOpenHis)
                    return;
                Bundle bundle = new Bundle();
                bundle.putParcelable("GLF_Viewer", (Parcelable) data[0]);
                Navigator.openLeftMenu(19, bundle, new int[0]);
                break;
        }
    }

    private void handleResponse(String response, int flag) {
        ResponseParser.parseUserList(PredictUserFollowFragment.this, response);
    }

    void loadUserPredictions() {
        assert (getArguments() != null);
        String matchId = getArguments().getString("Match");
        // Bundle.getBoolean yields false when "home_team" is missing.
        boolean homeTeam = getArguments().getBoolean("home_team");

        // The lambda forwards each reply to handleResponse, which parses it into onParsed.
        new Request.RequestBuilder(getContext(), (response, flag) -> handleResponse(response, flag))
                .setShowDialog(false)
                .build()
                .execute(AppUtils.getPredictListUserByMatchUrl(matchId, homeTeam, session.getUserId()));
    }
}
