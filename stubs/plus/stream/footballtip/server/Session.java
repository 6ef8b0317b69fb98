// Stands in for one client connection to the backend's WebSocket (one2many).
package plus.stream.footballtip.server;

import com.google.gson.JsonObject;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Remembers the account that logged in on this connection and sends replies back on it.
 */
public class Session extends WebSocketListener {
    private final BackendServer server;
    private WebSocket socket;
    Store.Account account;

    Session(BackendServer server) {
        this.server = server;
    }

    @Override
    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
        socket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        server.onMessage(this, text);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    public void send(String id, JsonObject msg) {
        msg.addProperty("id", id);
        socket.send(msg.toString());
    }

    /** The "normal" kind of errorMsg, which the client shows as a message. */
    public void sendError(String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "normal");
        msg.addProperty("text", text);
        send("errorMsg", msg);
    }
}
