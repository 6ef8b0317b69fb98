/*
 * Drives WebSocketManager against the BackendServer that AppHost.serverRule provides. The
 * handshake loads that server's config, and a lost server is reported by toast; once a new server
 * is reachable, the app reconnects and logs in again. errorMsg messages become toasts or dialogs,
 * and a totalUnreadInbox message updates the bell icon and the launcher badge broadcast. Messages
 * are often fed straight into onMessage, so only their handling is under test. Several checks read
 * shared statics in AppUtils and AppConfig and wait with AppHost.waitFor for work done off the
 * test thread.
 */
package plus.stream.footballtip.network;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.server.BackendServer;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.dialog.TitleDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void handshakeLoadsThisServersConfig() throws Exception {
        // Kept to tell a fresh config from one left by an earlier test; the wait needs a different
        // object, not just a non-null one.
        Object before = AppConfig.getConfig();
        WebSocketManager.getInstance().connect();
        AppHost.waitFor(() -> AppConfig.getConfig() != null && AppConfig.getConfig() != before);
        // The faq link starts with this run's server base URL, which shows the config came from
        // this server and not from memory.
        assertTrue(AppConfig.getConfig().getJSONObject("data").getString("faq").startsWith(AppHost.server.getBaseUrl()));
    }

    @Test
    public void lostSocketIsReconnectedAndLoggedInAgain() throws Exception {
        MainActivity main = AppHost.loginAsGuest();
        AppHost.server.shutdown();
        String lost = main.getString(R.string.lost_connecttion_reconnecting);
        // Shutting the server down breaks the socket; the app shows the reconnecting toast and
        // sets AppUtils.connectionLost.
        AppHost.waitFor(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(WebSocketManager.getInstance().isConnected());
        assertTrue(AppUtils.connectionLost);
        // Six seconds later, with no server to reach, the reconnecting toast is still the latest
        // one, so no success was reported.
        AppHost.idle(6000);
        assertEquals(lost, ShadowToast.getTextOfLatestToast());

        // A server is back (without the old one's memory): the app finds it and logs in again.
        AppHost.server = BackendServer.start();
        // The new server listens on new URLs, so the cached base and socket URLs are pointed at it
        // for the retry to find it.
        AppUtils.cachedBaseUrl = AppHost.server.getBaseUrl();
        AppUtils.cachedSocketUrl = AppHost.server.getSocketUrl();
        String done = main.getString(R.string.reconnect_done);
        AppHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtils.connectionLost);
        TipItem[] profile = new TipItem[1];
        ProfileListener listener = new ProfileListener() {
            @Override
            public void onProfileLoaded(TipItem p) {
                profile[0] = p;
            }
        };
        ProfileManager.getInstance().addListener(listener);
        // A profile request answered after reconnecting shows the session works again; the new
        // server answers for user 101 with the display name Expert Tipster.
        ProfileManager.getInstance().getProfile(main.getCurrentUser().getUserId(), "101");
        AppHost.waitFor(() -> profile[0] != null);
        ProfileManager.getInstance().removeListener(listener);
        assertEquals("Expert Tipster", profile[0].displayName);
    }

    @Test
    public void serverErrorsAreShownOnTheScreen() {
        MainActivity main = AppHost.loginAsGuest();
        WebSocketManager.getInstance().onMessage("{\"id\":\"errorMsg\",\"type\":\"normal\",\"text\":\"Room is full\"}");
        assertEquals("Room is full", ShadowToast.getTextOfLatestToast());

        // A popuptitle error opens a TitleDialog, and with action nap the llNap row is shown.
        WebSocketManager.getInstance().onMessage("{\"id\":\"errorMsg\",\"type\":\"popuptitle\",\"title\":\"Top up\",\"text\":\"Your coins ran out\",\"action\":\"nap\"}");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof TitleDialog && popup.isShowing());
        assertEquals("Your coins ran out", ((TextView) popup.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.llNap).getVisibility());
    }

    @Test
    public void repliesTakenOnTheWayNeverReachTheScreen() {
        List<String> seen = new ArrayList<>();
        FragmentCallbacks screen = new FragmentCallbacks() {
            @Override
            public Context getContext() {
                return app();
            }

            @Override
            public void onMessage(String message) {
                // Keeps just the id value of each message, so {"id":"followResponse",...} gives
                // followResponse; the userid key does not match because the pattern needs a quote
                // right before id.
                seen.add(message.replaceAll(".*\"id\":\"(\\w+)\".*", "$1"));
            }
        };
        ProfileListener profiles = new ProfileListener() {
        };
        WebSocketManager sockets = WebSocketManager.getInstance();
        sockets.registerChannelListener(screen);
        // With a profile listener present, ProfileManager sees the profile replies before the
        // screen does.
        ProfileManager.getInstance().addListener(profiles);
        try {
            sockets.onMessage("{\"id\":\"errorMsg\",\"type\":\"normal\",\"text\":\"Room is full\"}");
            sockets.onMessage("{\"id\":\"errorMsg\",\"type\":\"popuptitle\",\"title\":\"VIP\",\"text\":\"For VIP members\",\"action\":\"\"}");
            sockets.onMessage("{\"id\":\"getFollowingResponse\",\"following\":[]}");
            sockets.onMessage("{\"id\":\"errorMsg\",\"type\":\"vipExpired\",\"text\":\"Your VIP has expired\"}");
            sockets.onMessage("{\"id\":\"followResponse\",\"status\":true,\"userid\":\"101\"}");
        } finally {
            ProfileManager.getInstance().removeListener(profiles);
            // The listeners are removed in finally even if a message throws, since both managers
            // are shared instances from getInstance.
            sockets.unregisterChannelListener();
        }
        // Of the three errorMsg messages only one reaches the screen, and getFollowingResponse is
        // consumed on the way. followResponse is passed on, matching ProfileManagerTest, where
        // handleResponse returns false for it.
        assertEquals("[errorMsg, followResponse]", seen.toString());
        // The latest dialog has llNap hidden, unlike the nap popup in the test above.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.llNap).getVisibility());
    }

    @Test
    public void unreadInboxCountBadgesTheLauncherAndTheBell() {
        MainActivity main = AppHost.loginAsGuest();
        // The bell view exists only once the menu is built, so the test waits for it.
        AppHost.waitFor(() -> main.findViewById(R.id.menu_badge_icon) != null);
        ImageView bell = main.findViewById(R.id.menu_badge_icon);
        assertTrue(AppUtils.unreadInboxCount > 0);
        assertTrue(bell.getDrawable() instanceof AnimationDrawable);
        List<Intent> sent = Shadows.shadowOf(app()).getBroadcastIntents();
        // The latest broadcast's badge_count matches the unread count; the default of -1 makes a
        // missing extra fail.
        assertEquals(AppUtils.unreadInboxCount, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));

        Object before = bell.getDrawable();
        // A total of 0 must clear the count, swap the bell to a still image and broadcast a zero
        // badge.
        WebSocketManager.getInstance().onMessage("{\"id\":\"totalUnreadInbox\",\"total\":0}");
        // Gives the handling 100 ms before the checks read the count and the drawable.
        AppHost.idle(100);
        assertEquals(0, AppUtils.unreadInboxCount);
        assertNotSame(before, bell.getDrawable());
        assertFalse(bell.getDrawable() instanceof AnimationDrawable);
        sent = Shadows.shadowOf(app()).getBroadcastIntents();
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }
}
