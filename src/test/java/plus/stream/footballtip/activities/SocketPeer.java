package plus.stream.footballtip.activities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import plus.stream.footballtip.AppHost;

/** A second device on the server replacement's socket: it sends messages and waits for those it receives. */
public final class SocketPeer extends WebSocketListener {
    /** An offer that sends audio and video, as a phone's camera stream makes it. */
    static final String OFFER = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\na=msid:PEER PEERa0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=sendrecv\r\na=rtpmap:96 VP8/90000\r\na=msid:PEER PEERv0\r\n";

    private final WebSocket socket;
    private final List<JSONObject> received = new ArrayList<>();
    JSONObject user;

    /** Connects and logs in: as a guest on this device id, or with a sign-in token. */
    public SocketPeer(String login, String token) throws JSONException {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(AppHost.server.getSocketUrl()).build(), this);
        send(login, "token", token);
        user = await("loginResponse").getJSONObject("data").getJSONObject("user");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            synchronized (received) {
                received.add(new JSONObject(text));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void send(String id, Object... keysAndValues) throws JSONException {
        JSONObject msg = new JSONObject().put("id", id);
        for (int i = 0; i < keysAndValues.length; i += 2) msg.put((String) keysAndValues[i], keysAndValues[i + 1]);
        socket.send(msg.toString());
    }

    /** The first message with this id not yet taken, waiting for it while the app runs. */
    JSONObject await(String id) {
        JSONObject[] found = new JSONObject[1];
        AppHost.waitFor(() -> {
            synchronized (received) {
                for (JSONObject msg : received) {
                    if (msg.optString("id").equals(id)) {
                        found[0] = msg;
                        received.remove(msg);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    public void close() {
        socket.close(1000, null);
    }
}
