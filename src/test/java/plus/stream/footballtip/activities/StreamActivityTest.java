/*
 * Drives the presenter's screen end to end under Robolectric against the test server, with a
 * SocketPeer playing the second phone that watches. startSignedIn plants a saved token so the
 * launcher screen hands off to MainActivity already signed in. goLive builds on it to open
 * StreamActivity, start a room and have the peer join as a viewer, and two of the tests start from
 * that state. find and text are view-lookup helpers, and StreamViewActivityTest imports them too.
 * Each step waits with waitFor, because the socket replies arrive asynchronously.
 */
package plus.stream.footballtip.activities;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.soccer.gfb.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

/** The presenter's side of a live room: publishing, a viewer's arrival, chat and gifts, and the stop. */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
    /**
     * JUnit rule from AppHost, applied around every test in this class.
     */
    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // Frames come at vsync times as the clock runs, so the ringing countdown takes its time.
        ShadowChoreographer.setPaused(true);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // A fresh ANDROID_ID for each test, built from System.nanoTime, so no two tests report the
        // same device id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "stream-" + System.nanoTime());
    }

    /** Starts the app as a device that signed in before with the given token (the seed's VIP tipster). */
    static MainActivity startSignedIn(String token) {
        // Stores the token under prefUser and marks the account as not a guest, so the login
        // screen launched next finds a saved member session. commit() writes synchronously, so the
        // value is in place before the launch.
        app().getSharedPreferences("FootballTipPref", 0).edit().putString("prefUser", token).putBoolean("prefIsGuest", false).commit();
        AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = AppHost.startNext(MainActivity.class);
        // The returned MainActivity has a loaded user, which later steps rely on for ids and
        // balances.
        waitFor(() -> main.getCurrentUser() != null);
        return main;
    }

    /**
     * Depth-first search of a view tree. It returns the first TextView whose text contains the
     * given string, or null if there is none. The view itself is checked before its children, and
     * children are checked in index order.
     */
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

    /**
     * Returns "" when the id is not in the activity's layout, so waitFor conditions compare
     * strings instead of throwing.
     */
    static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Goes live from the app as the seed's VIP tipster; the other phone joins as a viewer. */
    static StreamActivity goLive(SocketPeer viewer) throws Exception {
        MainActivity main = startSignedIn("seed-token-101");
        // The viewer asks for the room list before the room exists. The test then expects a
        // streamRoomAdded event carrying the caption typed below as the room name.
        viewer.send("getStreamList");
        main.registerConnectivityReceiver();
        StreamActivity stream = AppHost.startNext(StreamActivity.class);
        ((EditText) stream.findViewById(R.id.etCaption)).setText("Derby talk");
        stream.findViewById(R.id.btStartLive).performClick();
        JSONObject room = viewer.await("streamRoomAdded").getJSONObject("room");
        assertEquals("Derby talk", room.getString("name"));
        // The viewer answers with its own SDP offer for the announced room id. The reply must be
        // "accepted" with an SDP answer.
        viewer.send("viewer", "roomid", room.getString("id"), "sdpOffer", SocketPeer.OFFER);
        JSONObject joined = viewer.await("viewerResponse");
        assertEquals("accepted", joined.getString("response"));
        // The media server sends the presenter's camera and microphone tracks to the viewer.
        assertTrue(joined.getString("sdpAnswer"), joined.getString("sdpAnswer").contains("a=msid:ARDAMS ARDAMSv0"));
        // tvView shows the viewer count, so "1" confirms the presenter's screen saw the join.
        waitFor(() -> "1".equals(text(stream, R.id.tvView)));
        return stream;
    }

    @Test
    public void publishReceiveViewerChatGiftAndStop() throws Exception {
        SocketPeer viewer = new SocketPeer("loginguest", "viewer-phone");
        StreamActivity stream = goLive(viewer);
        viewer.send("streamMsg", "type", "chat", "text", "Hello presenter", "bullet", false);
        waitFor(() -> find(stream.findViewById(R.id.rvChat), "Hello presenter") != null);
        viewer.send("streamMsg", "type", "gift", "giftId", 3, "quantity", 2);
        // A gift of id 3 sent twice takes 200 coins. The viewer's 1,000 drops to 800, and the
        // presenter's 50,000 rises to 50,200, the value tvCoin shows next.
        assertEquals(800, viewer.await("newbalance").getInt("balance"));
        waitFor(() -> "50,200".equals(text(stream, R.id.tvCoin)));

        // Share opens Facebook's share dialog with the room's link; switching the camera keeps the stream.
        stream.findViewById(R.id.btSwitchCamera).performClick();
        stream.findViewById(R.id.btShare).performClick();
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the entry that peekNextStartedActivity only checked.
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        stream.findViewById(R.id.btEndStream).performClick();
        // Ending the stream asks for confirmation. Only the dialog's positive button sends the
        // stop.
        ShadowDialog.getLatestDialog().findViewById(R.id.btPositive).performClick();
        JSONObject stopped = viewer.await("streamStopped");
        assertEquals(1, stopped.getInt("viewers"));
        // thoc is the 200 coins the gifts brought in during this room, and viewers counts the one
        // viewer who joined.
        assertEquals("200", stopped.getString("thoc"));
        waitFor(() -> stream.getSupportFragmentManager().findFragmentByTag("PublishEndStream") != null);
        viewer.close();
    }

    @Test
    public void callAViewerOnStream() throws Exception {
        SocketPeer viewer = new SocketPeer("loginguest", "caller-phone");
        StreamActivity stream = goLive(viewer);
        // Tapping the viewer's avatar loads the profile, whose Call button asks the viewer to join.
        android.support.v7.widget.RecyclerView viewers = stream.findViewById(R.id.rcvNewViewer);
        // The viewer list fills asynchronously, so the avatar is clicked only once its row exists.
        waitFor(() -> viewers.getChildCount() == 1);
        viewers.getChildAt(0).findViewById(R.id.vAvatar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvCall) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rvCall).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.rvCall).performClick();
        JSONObject request = viewer.await("streamCallRequest");
        // The call request must name this viewer as the callee.
        assertEquals(viewer.user.getString("id"), request.getJSONObject("calleeProfile").getString("id"));
        // llGroupCall appears as soon as the request goes out, before any answer.
        waitFor(() -> stream.findViewById(R.id.llGroupCall).isShown());

        viewer.send("streamAcceptCall");
        // A result of 0 is acceptance. In the second round below, a refusal comes back as 1 and
        // hides the panel.
        assertEquals(0, viewer.await("streamCallResult").getInt("result"));
        // The connected call shows the viewer's display name in the first call slot.
        waitFor(() -> viewer.user.optString("displayname").equals(text(stream, R.id.tvNameGc1)));

        stream.findViewById(R.id.btEndGc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btPositive).performClick();
        viewer.await("streamCallEnded");
        waitFor(() -> !stream.findViewById(R.id.llGroupCall).isShown());

        // Asked again, the viewer turns the call down.
        viewers.getChildAt(0).findViewById(R.id.vAvatar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rvCall) != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvCall).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.rvCall).performClick();
        viewer.await("streamCallRequest");
        waitFor(() -> stream.findViewById(R.id.llGroupCall).isShown());
        viewer.send("streamRejectCall");
        assertEquals(1, viewer.await("streamCallResult").getInt("result"));
        waitFor(() -> !stream.findViewById(R.id.llGroupCall).isShown());
        viewer.close();
    }

    @Test
    public void guestIsTurnedAwayFromGoingLive() {
        // Same flow as goLive, but signed in as a guest.
        MainActivity main = AppHost.loginAsGuest();
        main.registerConnectivityReceiver();
        StreamActivity stream = AppHost.startNext(StreamActivity.class);
        ((EditText) stream.findViewById(R.id.etCaption)).setText("My first live");
        stream.findViewById(R.id.btStartLive).performClick();
        // Streaming is for VIP members: the server refuses the presenter, the screen closes and says why.
        waitFor(() -> stream.isFinishing() && "Live streaming is for VIP members".equals(ShadowToast.getTextOfLatestToast()));
    }
}
