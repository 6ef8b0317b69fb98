/*
 * Keeps a list of stream viewers in step with join and leave events given as JSON, and shows it in
 * a horizontal RecyclerView whose adapter reads the same list. onViewerJoined parses a profile,
 * rejects ids already listed and inserts at the front; onViewerLeft removes by id. clearViewers
 * empties the list but may keep the current user. A touch listener pauses automatic scrolling to
 * the front while the strip is pressed, and tapping an avatar hands its user id to the hosting
 * activity.
 */
package plus.stream.footballtip.widget.stream.viewers;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import plus.stream.footballtip.activities.StreamActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.activities.StreamViewActivity;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.widget.Avatar;

/**
 * Horizontal strip of viewer avatars, newest first. Entries are keyed by the id stored in
 * TipItem.userId.
 */
public class NewViewerController {

    private int avatarSize;
    /**
     * Whether inserts and removals scroll to position 0; false from a finger down on the strip
     * until the finger is lifted.
     */
    private boolean autoScroll = true;

    private Activity activity;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private ViewerAdapter adapter;

    /**
     * Shared by the controller and ViewerAdapter; index 0 is the most recent joiner.
     */
    private List<TipItem> viewers = new ArrayList<>();

    public NewViewerController(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(activity);
        avatarSize = com.facebook.rebound.ui.Util.dpToPx(30.0F, activity.getResources());
        adapter = new ViewerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            int pressedPosition = -1;
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The press position and coordinates are recorded here; returning false leaves
                // scrolling and clicks to the RecyclerView itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (view != null) {
                        pressedPosition = recyclerView.getChildAdapterPosition(view);
                        downX = event.getX();
                        downY = event.getY();
                    }
                    autoScroll = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only ACTION_UP turns auto-scroll back on.
                    autoScroll = true;
                }
                return false;
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    private void addViewer(TipItem viewer) {
        Logger.log("ViewerJoinRoom", "add avatar : " + viewer.avatarUrl);
        // Inserting at 0 and notifying position 0 keeps the adapter in step with the list.
        viewers.add(0, viewer);
        if (adapter != null) {
            adapter.notifyItemInserted(0);
            if (autoScroll) recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Returns null for an id already in the list, compared ignoring case. It also returns null
     * when isVip, isSuperVip or thoc is missing or of the wrong type, since those use throwing
     * getters. The string fields default to empty, and a missing id becomes empty, which then
     * matches any listed viewer with an empty id.
     */
    private TipItem parseViewer(JSONObject jsonObject) {
        try {
            String userId = jsonObject.optString("id", "");
            for (int i = 0; i < viewers.size(); i++) {
                if (viewers.get(i).userId.equalsIgnoreCase(userId))
                    return null;
            }
            TipItem tipItem = new TipItem();
            tipItem.userId = userId;
            tipItem.username = jsonObject.optString("username", "");
            tipItem.displayName = jsonObject.optString("displayname", "");
            tipItem.avatarUrl = jsonObject.optString("avatar", "");
            tipItem.coverUrl = jsonObject.optString("cover", "");
            tipItem.isVip = jsonObject.getBoolean("isVip");
            tipItem.isSuperVip = jsonObject.getBoolean("isSuperVip");
            tipItem.thoc = jsonObject.getInt("thoc");
            return tipItem;
        } catch (Exception zEx) {
            zEx.printStackTrace();
        }
        return null;
    }

    /**
     * A viewer is kept only when the host is StreamActivity2 with a current user; that user's
     * entry, if listed, becomes the only item, and otherwise the list ends empty. The adapter is
     * then refreshed in full.
     */
    public void clearViewers() {
        if (viewers != null) {
            TipItem myTipItem = null;
            if (activity != null && activity instanceof StreamActivity2) {
                User user = ((StreamActivity2)activity).getCurrentUser();
                if (user != null) {
                    for (int i = 0; i < viewers.size(); i++) {
                        if (viewers.get(i).userId.equalsIgnoreCase(user.getUserId())) {
                            myTipItem = viewers.get(i);
                            break;
                        }
                    }
                }
            }
            viewers.clear();
            if (myTipItem != null) {
                viewers.add(myTipItem);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onViewerLeft(JSONObject params) {
        if (params == null) return;
        try {
            // getString throws when userId is absent, and the catch swallows it. The id match is
            // exact, and only the first matching entry is removed.
            String userId = params.getString("userId");
            for (int i = 0; i < viewers.size(); i++) {
                if (viewers.get(i).userId.equals(userId)) {
                    viewers.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                        if (autoScroll) recyclerView.smoothScrollToPosition(0);
                    }
                    return;
                }
            }
        } catch (Exception zEx) {
            zEx.printStackTrace();
        }
    }

    public void onViewerJoined(JSONObject params) {
        if (params == null) return;
        try {
            // getJSONObject throws rather than returning null when profile is missing, so that
            // case ends in the catch and is only logged.
            JSONObject joinerObject = params.getJSONObject("profile");
            if (joinerObject != null) {
                TipItem tipItem = parseViewer(joinerObject);
                if (tipItem != null)
                    addViewer(tipItem);
            }
        } catch (Exception zEx) {
            Logger.log("ViewerJoinRoom", "ViewerJoinRoom json exception");
        }
    }

    class ViewerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAvatarHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAvatar((AvatarHolder) holder, position);
        }

        public AvatarHolder createAvatarHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.simple_drawee_view, null, false);
            return new AvatarHolder(view);
        }

        public void bindAvatar(AvatarHolder holder, int position) {
            holder.bind(viewers.get(position));
        }

        @Override
        public int getItemCount() {
            return viewers.size();
        }

        public class AvatarHolder extends RecyclerView.ViewHolder {

            Avatar avatarView;

            public AvatarHolder(View itemView) {
                super(itemView);
                avatarView = (Avatar) itemView.findViewById(R.id.vAvatar);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 is the no-position value while the holder is unbound or being
                        // removed; viewers.get(-1) would throw.
                        if (getAdapterPosition() == -1) return;
                        if (activity == null) return;
                        TipItem tipItem = viewers.get(getAdapterPosition());
                        // StreamViewActivity is checked first, so it gets the follow target;
                        // StreamActivity gets a callee id; any other activity ignores the tap.
                        if (activity instanceof StreamViewActivity) {
                            ((StreamViewActivity)activity).setFollowTarget(tipItem.userId);
                        } else if (activity instanceof StreamActivity) {
                            ((StreamActivity) activity).setCalleeId(tipItem.userId);
                        }
                    }
                });
            }

            public void bind(TipItem viewer) {
                // avatarUrl and the two VIP flags are as parseViewer fills them.
                avatarView.loadImageOptions(viewer.avatarUrl, viewer.isVip, viewer.isSuperVip);
            }

        }
    }
}
