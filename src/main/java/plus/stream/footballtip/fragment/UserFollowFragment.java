/*
 * Lists either the followers or the followed accounts of the user id passed in, and lets the
 * viewer follow or unfollow each row. initViews builds the adapter over the users list and reads
 * the arguments. onResume registers a ProfileManager listener and requests the list, and onPause
 * unregisters the listener. A loaded list replaces the contents of users in place, and a follow
 * change updates or removes the row that was clicked last.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.adapter.UserFollowAdapter;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.util.Navigator;

public class UserFollowFragment extends BaseFragment {

    private UserFollowAdapter adapter;
    /**
     * The same list object is handed to the adapter, so the listener clears and refills it instead
     * of assigning a new one.
     */
    public ArrayList<TipItem> users = new ArrayList<>();
    private boolean isFollowing;
    /**
     * selectedUser and position remember the row clicked last; onFollowChanged applies its result
     * to that row only.
     */
    private TipItem selectedUser;
    private int position;
    private ProfileListener listener = new ProfileListener() {
        @Override
        public void onFollowersLoaded(ArrayList<TipItem> items) {
            users.clear();
            users.addAll(items);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFollowChanged(boolean isFollow, String userId) {
            ProfileListener.super.onFollowChanged(isFollow, userId);

            // Changes for any user other than the one clicked last are ignored.
            if (!userId.equalsIgnoreCase(selectedUser.userId)) return;
            // The size check skips the update when the list has been reloaded to fewer rows than
            // the stored position.
            if (users !=null && users.size() > position) {
                // Drops the row instead of toggling it when we are viewing our own following list
                // and the change is an unfollow.
                if (!isFollow && isFollowing && currentUser.getUserId().equalsIgnoreCase(UserFollowFragment.this.userId)) {
                    users.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    // Flips canFollow so the row's button switches between follow and unfollow,
                    // and redraws only that row.
                    selectedUser.canFollow = !selectedUser.canFollow;
                    users.set(position, selectedUser);
                    adapter.notifyItemChanged(position);
                }
            }
        }

        @Override
        public void onFollowingLoaded(ArrayList<TipItem> items) {
            users.clear();
            users.addAll(items);
            adapter.notifyDataSetChanged();
        }
    };
    private String userId;
    private User currentUser;

    /**
     * The username is stored under "String" and later used as the userId whose list is fetched.
     */
    public static UserFollowFragment newInstance(String username, boolean isCurrentUser, boolean isFollowing) {
        UserFollowFragment fragment = new UserFollowFragment();
        Bundle args = new Bundle();
        args.putString("String", username);
        args.putBoolean("isFollowing", isFollowing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        ProfileManager.getInstance().addListener(listener);
        if (userId != null) {
            int delay = 150;
            // With rows already shown the refresh is posted at once; an empty list waits 150 ms
            // before asking.
            if (users != null && users.size() > 0) delay = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isFollowing picks which list to load. Both requests carry the signed-in
                    // user's id and the profile's id.
                    if (isFollowing) {
                        ProfileManager.getInstance().getFollowing(currentUser.getUserId(), userId);
                    } else {
                        ProfileManager.getInstance().getFollowers(currentUser.getUserId(), userId);
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileManager.getInstance().removeListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_follow;
    }

    @Override
    protected String getTitle() {
        // Also sets isFollowing from the arguments, so the field is correct whichever of getTitle
        // or initViews runs first.
        isFollowing = getArguments().getBoolean("isFollowing");
        return getString((isFollowing) ? R.string.following : R.string.follower).toUpperCase();
    }

    @Override
    protected void initViews() {
        currentUser = Navigator.getCurrentUser();

        RecyclerView recyclerView = setupRecyclerView(R.id.rv, "UserFollow");

        adapter = new UserFollowAdapter(getContext(), users, new UserFollowAdapter.OnFollowClickListener() {
            @Override
            public void onClick(View view, final TipItem user, int position) {
                selectedUser = user;
                UserFollowFragment.this.position = position;
                // canFollow false means the row is already followed, so a click unfollows it; true
                // sends a follow. Concatenating with "" turns the id into a String.
                if (!user.canFollow) {
                    ProfileManager.getInstance().unfollow(currentUser.getUserId(), user.userId + "");
                } else {
                    ProfileManager.getInstance().follow(currentUser.getUserId(), user.userId + "");
                }
            }

        });

        recyclerView.setAdapter(adapter);
        // userId is set here, and onResume only fetches once userId is non-null, so initViews has
        // to run before onResume for any load to happen.
        isFollowing = getArguments().getBoolean("isFollowing");
        userId = getArguments().getString("String");
    }

    @Override
    public void onResponse(String response, int code) {

    }
}
