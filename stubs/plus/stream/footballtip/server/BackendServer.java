// Stands in for the app's backend: its HTTP API (ApiUrls) and its JSON WebSocket (one2many), on localhost.
package plus.stream.footballtip.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One MockWebServer answers both the HTTP paths and the WebSocket upgrade at /one2many. Handlers
 * are looked up by HTTP path (without the leading "/") or by socket message id (without "_gfb");
 * each area adds its own in a register(BackendServer) method called from the constructor.
 */
public class BackendServer {
    public static final String SEED_FILE = "stubs/server-seed.json";

    public interface HttpHandler {
        MockResponse handle(HttpUrl url, RecordedRequest request) throws Exception;
    }

    public interface MessageHandler {
        void handle(Session session, JsonObject msg) throws Exception;
    }

    final Store store;
    public final CoreHandlers core;
    public final GameHandlers games;
    final Map<String, HttpHandler> httpHandlers = new HashMap<>();
    final Map<String, MessageHandler> messageHandlers = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public BackendServer(File seedFile) throws IOException {
        store = new Store(seedFile);
        // MockWebServer logs every request; only its warnings are kept.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        ConfigHandlers.register(this);
        AccountHandlers.register(this);
        FragmentHandlers.register(this);
        core = new CoreHandlers(this);
        games = new GameHandlers(this);
        SoccerHandlers.register(this);
        StreamHandlers.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** Starts a server with the default seed on a free port, for tests. */
    public static BackendServer start() throws IOException {
        return new BackendServer(new File(SEED_FILE)).start(0);
    }

    public BackendServer start(int port) throws IOException {
        server.start(port);
        return this;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String getBaseUrl() {
        return "http://" + server.getHostName() + ":" + server.getPort() + "/";
    }

    public String getSocketUrl() {
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/one2many";
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        if (path.equals("one2many") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Session(this));
        }
        HttpHandler handler = httpHandlers.get(path);
        if (handler == null) return new MockResponse().setResponseCode(404);
        try {
            synchronized (store) {
                return handler.handle(url, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    void onMessage(Session session, String text) {
        try {
            JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
            String id = msg.get("id").getAsString();
            if (id.endsWith("_gfb")) id = id.substring(0, id.length() - 4);
            MessageHandler handler = messageHandlers.get(id);
            if (handler == null) {
                System.err.println("BackendServer: no handler for " + id);
                return;
            }
            synchronized (store) {
                handler.handle(session, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** Usage: BackendServer [port [seedFile]]; port 0 picks a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8028;
        File seed = new File(args.length > 1 ? args[1] : SEED_FILE);
        BackendServer backend = new BackendServer(seed).start(port);
        System.out.println("base url:   " + backend.getBaseUrl());
        System.out.println("socket url: " + backend.getSocketUrl());
    }
}
