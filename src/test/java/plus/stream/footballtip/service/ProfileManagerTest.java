/*
 * Checks ProfileManager against the AppHost test server: follow and unfollow report
 * onFollowChanged, and following, follower and profile lookups reflect those changes. Every
 * listener callback appends its payload to heard. next waits for the entry after the current end
 * and returns it, so calls and reads must stay in step. The second test feeds replies straight
 * into handleResponse to see which it consumes and which it passes on.
 */
package plus.stream.footballtip.service;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.service.listener.ProfileListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {
    /**
     * Callback payloads in arrival order: lists, profiles, or strings such as "true 101" for
     * follow changes.
     */
    private final List<Object> heard = new ArrayList<>();
    private final ProfileListener listener = new ProfileListener() {
        @Override
        public void onProfileLoaded(TipItem profile) {
            heard.add(profile);
        }

        @Override
        public void onFollowingLoaded(ArrayList<TipItem> following) {
            heard.add(following);
        }

        @Override
        public void onFollowersLoaded(ArrayList<TipItem> followers) {
            heard.add(followers);
        }

        @Override
        public void onFollowChanged(boolean isFollow, String userId) {
            heard.add(isFollow + " " + userId);
        }
    };

    @Rule
    public final TestRule server = AppHost.serverRule();

    @After
    public void tearDown() {
        // The manager is shared, so the listener is removed to stop it hearing later tests.
        ProfileManager.getInstance().removeListener(listener);
    }

    @SuppressWarnings("unchecked")
    private <T> T next() {
        // The size before waiting is the index of the next payload; the unchecked cast relies on
        // the caller expecting the right type.
        int count = heard.size();
        AppHost.waitFor(() -> heard.size() > count);
        return (T) heard.get(count);
    }

    @Test
    public void followsShowInProfilesAndFollowerLists() {
        String me = AppHost.loginAsGuest().getCurrentUser().getUserId();
        ProfileManager profiles = ProfileManager.getInstance();
        profiles.addListener(listener);

        assertTrue(profiles.follow(me, "101"));
        assertEquals("true 101", next());
        assertTrue(profiles.follow(me, "102"));
        assertEquals("true 102", next());
        // Following comes back in follow order, 101 then 102.
        profiles.getFollowing(me, me);
        ArrayList<TipItem> following = next();
        assertEquals(2, following.size());
        assertEquals("101", following.get(0).userId);
        assertEquals("Live Presenter", following.get(1).displayName);
        assertTrue(following.get(1).isSuperVip);
        assertFalse(following.get(1).canFollow);

        profiles.getFollowers(me, "101");
        ArrayList<TipItem> followers = next();
        assertEquals(me, followers.get(0).userId);
        profiles.getProfile(me, "101");
        TipItem tipster = next();
        // One follower now, the guest who followed 101 above.
        assertEquals(1, tipster.followerCount);
        assertFalse(tipster.canFollow);

        assertTrue(profiles.unfollow(me, "101"));
        assertEquals("false 101", next());
        profiles.getFollowers(me, "101");
        // After the unfollow, 101's follower list is empty again.
        assertTrue(((ArrayList<TipItem>) next()).isEmpty());
    }

    @Test
    public void followRepliesReachTheOtherListenersToo() throws Exception {
        ProfileManager profiles = ProfileManager.getInstance();
        profiles.addListener(listener);
        // true means the follower reply was consumed, and it still reaches onFollowersLoaded as
        // the first entry in heard.
        assertTrue(profiles.handleResponse(new JSONObject("{\"follower\":[]}"), "getFollowerResponse"));
        // Follow replies return false so they go on to other handlers, yet onFollowChanged still
        // fires with "true 101".
        assertFalse(profiles.handleResponse(new JSONObject("{\"status\":true,\"userid\":\"101\"}"), "followResponse"));
        // An unFollowResponse with status false adds no entry, so heard holds just two items.
        assertFalse(profiles.handleResponse(new JSONObject("{\"status\":false,\"userid\":\"101\"}"), "unFollowResponse"));
        assertEquals(2, heard.size());
        assertEquals("true 101", heard.get(1));
    }
}
