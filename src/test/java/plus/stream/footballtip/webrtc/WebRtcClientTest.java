/*
 * Drives the WebRTC signalling client through a viewer session and a presenter session, and reads
 * every outgoing signalling message as JSON through a listener that records them. The client is a
 * shared singleton, so each test begins by calling initialize and ends by calling destroy. A
 * viewer's offer goes out first, and its ICE candidates stay queued until handleAnswer arrives. A
 * second peer's answer then switches the client into group-call mode. A presenter's offer carries
 * the stream name, the VIP flag and the token, and its candidates go out when flushIceCandidates
 * is called.
 */
package plus.stream.footballtip.webrtc;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import plus.stream.footballtip.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

/** The signalling state of the WebRTC session: offers per role, candidates held until the answer, answered peers. */
@RunWith(RobolectricTestRunner.class)
public class WebRtcClientTest {
    // Filled on the client's own thread.
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    /**
     * These lists are copy-on-write because the listener fills them from the client's thread while
     * the test thread polls them in waitFor.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<String> answered = new CopyOnWriteArrayList<>();
    /**
     * The client is a process-wide instance, so state from one test would carry into the next
     * without the destroy call in tearDown.
     */
    private final WebRtcClient client = WebRtcClient.getInstance();

    private final WebRtcClient.SignalingListener listener = new WebRtcClient.SignalingListener() {
        @Override
        public void onConnectionState(String state) {
            states.add(state);
        }

        @Override
        public void onPeerAnswered(String peerId) {
            // String.valueOf records a null peer id as the text "null". The answer from the main
            // server is reported that way.
            answered.add(String.valueOf(peerId));
        }

        @Override
        public void sendMessage(String message) {
            try {
                // Every message the client sends must be valid JSON. A parse failure is rethrown
                // unchecked so it surfaces instead of being silently skipped.
                sent.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    @After
    public void tearDown() {
        client.destroy();
    }

    /**
     * Returns the "id" of each sent message in send order, with "" where a message has none, so a
     * test can check order and count.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (JSONObject msg : sent) ids.add(msg.optString("id"));
        return ids;
    }

    /**
     * Builds a fresh EGL context and two renderers for every session. The boolean picks the
     * presenter role and roomId names the viewer's room.
     */
    private void begin(boolean broadcaster, String roomId) {
        client.initialize(app(), EglBase.create().getEglBaseContext(), new SurfaceViewRenderer(app()), new SurfaceViewRenderer(app()),
                listener, "token-1", broadcaster, roomId, "Derby talk");
    }

    @Test
    public void viewerHoldsCandidatesUntilTheAnswer() throws Exception {
        begin(false, "room101");
        client.addPeer("wowzaserver");
        waitFor(() -> ids().contains("viewer"));
        JSONObject offer = sent.get(ids().indexOf("viewer"));
        assertEquals("room101", offer.getString("roomid"));
        assertTrue(offer.getString("sdpOffer").contains("a=msid:ARDAMS ARDAMSv0"));
        // Lets 200 ms pass with no answer, then checks that no candidate has gone out yet. This
        // shows the viewer holds its candidates back.
        AppHost.idle(200);
        assertFalse(ids().contains("onIceCandidate"));
        assertFalse(client.answered);

        client.handleAnswer("wowzaserver", "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=sendonly\r\na=msid:P Pv0\r\n");
        // Waiting for both the answer callback and the onAddStream state makes sure the remote
        // stream is attached before the flags are checked.
        waitFor(() -> answered.contains("null") && states.contains("onAddStream"));
        assertTrue(client.answered);
        assertFalse(client.groupCall);
        // Both queued candidates are sent once the answer arrives, so exactly two onIceCandidate
        // messages appear.
        assertEquals(2, ids().stream().filter("onIceCandidate"::equals).count());

        // A call between two others: the group peer makes its own offer and its answer marks the group call.
        client.addPeer("groupcall1");
        waitFor(() -> ids().contains("viewerGroup"));
        client.handleAnswer("groupcall1", "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=sendonly\r\n");
        waitFor(() -> answered.contains("groupcall1"));
        assertTrue(client.groupCall);
    }

    @Test
    public void presenterOffersTheNamedStream() throws Exception {
        // A presenter passes an empty room id and announces itself as VIP before adding the server
        // peer.
        begin(true, "");
        client.setVip(true);
        client.addPeer("wowzaserver");
        waitFor(() -> ids().contains("presenter"));
        JSONObject offer = sent.get(ids().indexOf("presenter"));
        assertEquals("Derby talk", offer.getString("streamName"));
        assertTrue(offer.getBoolean("isVip"));
        assertEquals("token-1", offer.getString("token"));
        assertTrue(offer.getString("sdpOffer").contains("a=msid:ARDAMS ARDAMSa0"));
        // For the presenter, the held candidates are released by this explicit flush rather than
        // by an answer.
        client.flushIceCandidates();
        waitFor(() -> ids().contains("onIceCandidate"));
    }
}
