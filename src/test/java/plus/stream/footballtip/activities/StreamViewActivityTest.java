package plus.stream.footballtip.activities;

import android.Manifest;
import android.provider.Settings;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.activities.StreamActivityTest.find;
import static plus.stream.footballtip.activities.StreamActivityTest.text;

/** A viewer in a live room: joining from the home list, chat, a gift paid in coins, and the presenter's stop. */
@RunWith(RobolectricTestRunner.class)
public class StreamViewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Frames come at vsync times as the clock runs, so the gift panel's endless pulse of the chosen gift can run.
        ShadowChoreographer.setPaused(true);
        AppHost.startServer();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "viewer-" + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    /** The seed's VIP tipster goes live from another phone. */
    static SocketPeer presenter(String name) throws Exception {
        SocketPeer presenter = new SocketPeer("login", "seed-token-101");
        presenter.send("presenter", "isVip", true, "streamName", name, "sdpOffer", SocketPeer.OFFER);
        assertEquals("accepted", presenter.await("presenterResponse").getString("response"));
        return presenter;
    }

    @Test
    public void watchChatGiftAndStreamEnd() throws Exception {
        SocketPeer presenter = presenter("Big match");
        MainActivity main = AppHost.loginAsGuest();
        waitFor(() -> find(main.findViewById(R.id.content_frame), "Big match") != null);
        View item = find(main.findViewById(R.id.content_frame), "Big match");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        StreamViewActivity view = AppHost.startNext(StreamViewActivity.class);

        JSONObject joined = presenter.await("newviewer");
        assertEquals(1, joined.getInt("viewers"));
        assertEquals(main.getCurrentUser().getUserId(), joined.getJSONObject("profile").getString("id"));
        waitFor(() -> "Big match".equals(text(view, R.id.tvName)) && "50,000".equals(text(view, R.id.tvCoin)));

        view.findViewById(R.id.btChat).performClick();
        ((EditText) view.findViewById(R.id.etMessage)).setText("Great goal");
        view.findViewById(R.id.btSendMessage).performClick();
        assertEquals("Great goal", presenter.await("streamMsg").getString("text"));
        presenter.send("streamMsg", "type", "chat", "text", "Thanks for watching", "bullet", false);
        presenter.await("streamMsg");
        waitFor(() -> find(view.findViewById(R.id.rvChat), "Thanks for watching") != null);

        // A flower costs 10 coins: the server takes them from the viewer and credits the presenter.
        view.findViewById(R.id.btShowGiftLayout).performClick();
        waitFor(() -> find(view.findViewById(R.id.vpChooseGift), "Flower") != null);
        View gift = find(view.findViewById(R.id.vpChooseGift), "Flower");
        while (!gift.hasOnClickListeners()) gift = (View) gift.getParent();
        gift.performClick();
        view.findViewById(R.id.btSendGift).performClick();
        JSONObject sent = presenter.await("streamMsg");
        assertEquals("gift", sent.getString("type"));
        assertEquals(50010, sent.getInt("donated"));
        waitFor(() -> "990".equals(text(view, R.id.tvUserCoin)) && "50,010".equals(text(view, R.id.tvCoin)));

        presenter.send("stop");
        waitFor(() -> view.getSupportFragmentManager().findFragmentByTag("ViewStreamEnd") != null);
        assertNotNull(presenter.await("streamStopped"));
        presenter.close();
    }
}
