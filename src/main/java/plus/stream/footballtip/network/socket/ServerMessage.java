/*
 * Wraps one OkHttp WebSocket at a time and turns its callbacks into listener events. connect
 * creates a Connection, the OkHttp listener for that socket, and stores it as current. Each
 * callback goes through Connection.post, which runs the event only if that Connection is still
 * current. disconnect clears current, and a connection that ended by itself sets closed, so either
 * way connect may be called again. The public methods lock on this object, except isConnected,
 * which reads the volatile field without locking.
 */
package plus.stream.footballtip.network.socket;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import plus.stream.footballtip.websocket.WebSocketConfig;
import plus.stream.footballtip.websocket.WebSocketEvents;
import plus.stream.footballtip.websocket.WebSocketException;

/**
 * The socket connection. OkHttp carries the frames; every event reaches the listener on the main
 * thread. Events of an earlier connection are dropped once connect or disconnect is called again.
 */
public class ServerMessage {

    /**
     * OkHttp calls its listener on its own threads, so events are handed to the main thread
     * through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first connect and reused for every later connection.
     */
    private OkHttpClient client;
    /**
     * Volatile so isConnected and the checks in posted events see the latest connection without
     * taking the lock.
     */
    private volatile Connection current;

    /**
     * Starts connecting and returns at once; throws while an earlier connection is open or still
     * connecting.
     */
    public synchronized void connect(URI uri, WebSocketEvents.Listener listener, WebSocketConfig config) throws WebSocketException {
        // A connection that failed or was closed by the peer has closed set, so a new connect is
        // allowed without calling disconnect first.
        if (current != null && !current.closed) throw new WebSocketException("already connected");
        if (client == null) client = new OkHttpClient();
        current = new Connection(listener, config);
        // current is set before newWebSocket runs, so early callbacks already pass the current ==
        // this check; the lock keeps sendTextMessage from seeing webSocket still null.
        current.webSocket = client.newWebSocket(new Request.Builder().url(uri.toString()).build(), current);
    }

    public synchronized void sendTextMessage(String message) {
        // Without a connection the message is dropped.
        if (current != null) current.webSocket.send(message);
    }

    /**
     * Closes the connection; nothing more of it reaches the listener.
     */
    public synchronized void disconnect() {
        if (current != null) {
            // Setting closed first makes the later onClosed or onFailure return early in close(),
            // so the listener gets no onClose for a disconnect the app requested.
            current.closed = true;
            current.open = false;
            // 1000 is the WebSocket normal-closure code.
            current.webSocket.close(1000, null);
            current = null;
        }
    }

    public boolean isConnected() {
        Connection connection = current;
        return connection != null && connection.open;
    }

    private class Connection extends WebSocketListener {
        private final WebSocketEvents.Listener listener;
        private final WebSocketConfig config;
        private WebSocket webSocket;
        /**
         * open turns true on onOpen and false on close; closed is set once, so onClose is posted
         * at most once per connection.
         */
        private volatile boolean open, closed;

        Connection(WebSocketEvents.Listener listener, WebSocketConfig config) {
            this.listener = listener;
            this.config = config;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            open = true;
            post(listener::onOpen);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            // Length is counted in chars against the config limit; cancel drops the socket at
            // once, and the listener then hears PROTOCOL_ERROR.
            if (text.length() > config.getMaxBufferSize()) {
                ws.cancel();
                close(WebSocketEvents.Listener.ConnectionError.PROTOCOL_ERROR, "message too large");
            } else {
                post(() -> listener.onMessage(text));
            }
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            post(() -> listener.onBinaryMessage(bytes.toByteArray()));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answers the peer's close frame with a normal close, after which OkHttp reports
            // onClosed.
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            close(WebSocketEvents.Listener.ConnectionError.CONNECTION_LOST, reason);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            // The open flag tells the two failures apart: a failure before onOpen reports
            // CANNOT_CONNECT, one after it CONNECTION_LOST.
            close(open ? WebSocketEvents.Listener.ConnectionError.CONNECTION_LOST
                    : WebSocketEvents.Listener.ConnectionError.CANNOT_CONNECT, String.valueOf(t));
        }

        private void close(WebSocketEvents.Listener.ConnectionError error, String reason) {
            if (closed) return;
            closed = true;
            open = false;
            post(() -> listener.onClose(error, reason));
        }

        private void post(Runnable event) {
            handler.post(() -> {
                // The check runs when the event executes on the main thread, not when it is
                // posted, so events already queued before a disconnect or a new connect are
                // dropped as well.
                if (current == this) event.run();
            });
        }
    }
}
