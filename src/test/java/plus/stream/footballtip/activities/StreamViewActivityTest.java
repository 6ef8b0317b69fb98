/*
 * Covers the viewer's side of a live room. The test signs in on the app while SocketPeer
 * presenters go live from other phones through the test server. setUp restarts the server with a
 * seed in which user 102 also has a token, so two presenters can be live at once. presenter()
 * opens a room from a socket, and watch() finds the room in the home list and opens it. The tests
 * then check chat, bullets, hearts, gifts, calls, swiping to another room and the presenter's
 * stop. tearDown stops the server after each test.
 */
package plus.stream.footballtip.activities;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.soccer.gfb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.fragment.StreamViewFragment;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.activities.StreamActivityTest.find;
import static plus.stream.footballtip.activities.StreamActivityTest.text;

/** A viewer in a live room: joining from the home list, chat and bullets, a gift paid in coins, and the presenter's stop. */
@RunWith(RobolectricTestRunner.class)
public class StreamViewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Frames come at vsync times as the clock runs, so the gift panel's endless pulse of the chosen gift can run.
        ShadowChoreographer.setPaused(true);
        // A stream screen of an earlier test in this process was never destroyed, so its end flag is still up.
        AppUtils.streamStopped = false;
        // The seed's live presenter can sign in from another phone too.
        AppHost.startServer(seed -> seed.getAsJsonArray("users").forEach(u -> {
            // Only user 102 gains a token, seed-token-102. Both the Super VIP viewer and the
            // second presenter below sign in with it.
            if (u.getAsJsonObject().get("id").getAsString().equals("102")) u.getAsJsonObject().addProperty("token", "seed-token-102");
        }));
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server that startServer in setUp began.
        AppHost.stopServer();
    }

    /** A seeded VIP goes live from another phone. */
    static SocketPeer presenter(String token, String name) throws Exception {
        // Signs in a socket peer with the given token and publishes as a VIP under the given
        // stream name. Anything other than an "accepted" presenterResponse fails the test there.
        SocketPeer presenter = new SocketPeer("login", token);
        presenter.send("presenter", "isVip", true, "streamName", name, "sdpOffer", SocketPeer.OFFER);
        assertEquals("accepted", presenter.await("presenterResponse").getString("response"));
        return presenter;
    }

    /** Opens the room from the home screen's list of live rooms. */
    static StreamViewActivity watch(MainActivity main, String roomName) {
        // Rooms appear in the home list asynchronously. The room's name text is found first, and
        // then its parents are climbed to the first one with a click listener, which is the row.
        waitFor(() -> find(main.findViewById(R.id.content_frame), roomName) != null);
        View item = find(main.findViewById(R.id.content_frame), roomName);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        return AppHost.startNext(StreamViewActivity.class);
    }

    @Test
    public void watchChatGiftAndStreamEnd() throws Exception {
        SocketPeer presenter = presenter("seed-token-101", "Big match");
        // The seed's Super VIP watches.
        MainActivity main = StreamActivityTest.startSignedIn("seed-token-102");
        StreamViewActivity view = watch(main, "Big match");

        // The presenter is told of the new viewer with the updated count and the viewer's profile.
        JSONObject joined = presenter.await("newviewer");
        assertEquals(1, joined.getInt("viewers"));
        assertEquals(main.getCurrentUser().getUserId(), joined.getJSONObject("profile").getString("id"));
        // tvCoin is the presenter's 50,000 coins before any gift.
        waitFor(() -> "Big match".equals(text(view, R.id.tvName)) && "50,000".equals(text(view, R.id.tvCoin)));

        // Follow the presenter from the room.
        view.findViewById(R.id.btFollow).performClick();
        // Polls by asking for the presenter's profile on every check until the follower count
        // reaches 1. Checked exceptions from send and await are rethrown unchecked so the check
        // fails instead of hiding them.
        waitFor(() -> {
            try {
                presenter.send("getProfile", "userid", "101");
                return presenter.await("getProfileResponse").getJSONObject("profile").getInt("totalFollowers") == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // A bullet is free for a Super VIP, as the hint says: the gift below is the only charge.
        view.findViewById(R.id.btChat).performClick();
        view.findViewById(R.id.btBullet).performClick();
        EditText input = view.findViewById(R.id.etMessage);
        // With bullet mode on, the hint shows the VIP-free text for this Super VIP.
        assertEquals(view.getString(R.string.chat_vip_free), input.getHint().toString());
        input.setText("Great goal");
        view.findViewById(R.id.btSendMessage).performClick();
        JSONObject chat = presenter.await("streamMsg");
        assertEquals("Great goal", chat.getString("text"));
        assertTrue(chat.getBoolean("bullet"));
        presenter.send("streamMsg", "type", "chat", "text", "Thanks for watching", "bullet", false);
        // The presenter receives its own chat message back. It is consumed here so that the next
        // streamMsg awaited is the heart, not this echo.
        presenter.await("streamMsg");
        waitFor(() -> find(view.findViewById(R.id.rvChat), "Thanks for watching") != null);

        // A tap on the picture sends a heart to the room.
        View room = view.getSupportFragmentManager().findFragmentByTag("StreamViewFragment").getView();
        long t = android.os.SystemClock.uptimeMillis();
        // A down at 40% of the screen height and an up 50 ms later, at the same point, make a
        // single tap. The heart count reported to the presenter is therefore 1.
        room.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, AppUtils.screenHeight * 0.4f, 0));
        room.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, AppUtils.screenHeight * 0.4f, 0));
        JSONObject heart = presenter.await("streamMsg");
        assertEquals("heart", heart.getString("type"));
        assertEquals(1, heart.getInt("total"));

        // A flower costs 10 coins: the server takes them from the viewer and credits the presenter.
        view.findViewById(R.id.btShowGiftLayout).performClick();
        waitFor(() -> find(view.findViewById(R.id.vpChooseGift), "Flower") != null);
        View gift = find(view.findViewById(R.id.vpChooseGift), "Flower");
        while (!gift.hasOnClickListeners()) gift = (View) gift.getParent();
        gift.performClick();
        view.findViewById(R.id.btSendGift).performClick();
        JSONObject sent = presenter.await("streamMsg");
        assertEquals("gift", sent.getString("type"));
        // donated is the presenter's new total: 50,000 plus the 10-coin flower. The viewer's
        // 20,000 drops to 19,990.
        assertEquals(50010, sent.getInt("donated"));
        waitFor(() -> "19,990".equals(text(view, R.id.tvUserCoin)) && "50,010".equals(text(view, R.id.tvCoin)));

        presenter.send("stop");
        // The stop reaches the viewer as the ViewStreamEnd fragment.
        waitFor(() -> view.getSupportFragmentManager().findFragmentByTag("ViewStreamEnd") != null);
        assertNotNull(presenter.await("streamStopped"));
        presenter.close();
    }

    @Test
    public void answerThePresentersCall() throws Exception {
        SocketPeer presenter = presenter("seed-token-101", "Big match");
        MainActivity main = AppHost.loginAsGuest();
        StreamViewActivity view = watch(main, "Big match");
        presenter.await("newviewer");
        // The presenter calls the signed-in guest by user id, then consumes its own echo of the
        // request.
        presenter.send("streamRequestCall", "calleeId", main.getCurrentUser().getUserId());
        presenter.await("streamCallRequest");
        waitFor(() -> view.findViewById(R.id.btAcceptGc).isShown());
        view.findViewById(R.id.btAcceptGc).performClick();
        JSONObject result = presenter.await("streamCallResult");
        // 0 reports acceptance, and the call panel then replaces the accept button.
        assertEquals(0, result.getInt("result"));
        waitFor(() -> !view.findViewById(R.id.btAcceptGc).isShown() && view.findViewById(R.id.llGroupCall).isShown());
        presenter.send("streamEndCall");
        presenter.await("streamCallEnded");
        waitFor(() -> !view.findViewById(R.id.llGroupCall).isShown());
        presenter.close();
    }

    @Test
    public void swipeUpToTheNextRoom() throws Exception {
        SocketPeer first = presenter("seed-token-101", "Big match");
        SocketPeer second = presenter("seed-token-102", "Second match");
        MainActivity main = AppHost.loginAsGuest();
        StreamViewActivity view = watch(main, "Big match");
        // Once the presenter's stream has arrived, a drag up asks for the next room.
        waitFor(() -> "50,000".equals(text(view, R.id.tvCoin)) && ((StreamViewFragment) view.getSupportFragmentManager().findFragmentByTag("StreamViewFragment")).isLoading());
        View stream = view.getSupportFragmentManager().findFragmentByTag("StreamViewFragment").getView();
        int height = AppUtils.screenHeight;
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from 50% down to 5% of the screen height, with a 40% point between, ends with an
        // up at the same spot, which makes an upward swipe.
        stream.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, height * 0.5f, 0));
        stream.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, height * 0.4f, 0));
        stream.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 100, height * 0.05f, 0));
        stream.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, height * 0.05f, 0));
        // Leaving the first room tells its presenter which user left. The second presenter then
        // gains that user as a viewer.
        assertEquals(main.getCurrentUser().getUserId(), first.await("removeviewer").getString("userId"));
        second.await("newviewer");
        waitFor(() -> "Second match".equals(text(view, R.id.tvName)));
        first.close();
        second.close();
    }
}
