package plus.stream.footballtip.activities;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import plus.stream.footballtip.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

/** The presenter's side of a live room: publishing, a viewer's arrival, chat and gifts, and the stop. */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "stream-" + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    /** Starts the app as a device that signed in before with the given token (the seed's VIP tipster). */
    static MainActivity startSignedIn(String token) {
        app().getSharedPreferences("FootballTipPref", 0).edit().putString("prefUser", token).putBoolean("prefIsGuest", false).commit();
        AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = AppHost.startNext(MainActivity.class);
        waitFor(() -> main.getCurrentUser() != null);
        return main;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishReceiveViewerChatGiftAndStop() throws Exception {
        MainActivity main = startSignedIn("seed-token-101");
        SocketPeer viewer = new SocketPeer("loginguest", "viewer-phone");
        viewer.send("getStreamList");
        main.registerConnectivityReceiver();
        StreamActivity stream = AppHost.startNext(StreamActivity.class);
        ((EditText) stream.findViewById(R.id.etCaption)).setText("Derby talk");
        stream.findViewById(R.id.btStartLive).performClick();

        JSONObject room = viewer.await("streamRoomAdded").getJSONObject("room");
        assertEquals("Derby talk", room.getString("name"));
        viewer.send("viewer", "roomid", room.getString("id"), "sdpOffer", SocketPeer.OFFER);
        JSONObject joined = viewer.await("viewerResponse");
        assertEquals("accepted", joined.getString("response"));
        // The media server sends the presenter's camera and microphone tracks to the viewer.
        assertTrue(joined.getString("sdpAnswer"), joined.getString("sdpAnswer").contains("a=msid:ARDAMS ARDAMSv0"));
        waitFor(() -> "1".equals(text(stream, R.id.tvView)));

        viewer.send("streamMsg", "type", "chat", "text", "Hello presenter", "bullet", false);
        waitFor(() -> find(stream.findViewById(R.id.rvChat), "Hello presenter") != null);
        viewer.send("streamMsg", "type", "gift", "giftId", 3, "quantity", 2);
        assertEquals(800, viewer.await("newbalance").getInt("balance"));
        waitFor(() -> "50,200".equals(text(stream, R.id.tvCoin)));

        stream.findViewById(R.id.btEndStream).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btPositive).performClick();
        JSONObject stopped = viewer.await("streamStopped");
        assertEquals(1, stopped.getInt("viewers"));
        assertEquals("200", stopped.getString("thoc"));
        waitFor(() -> stream.getSupportFragmentManager().findFragmentByTag("PublishEndStream") != null);
        viewer.close();
    }
}
