// Stands in for the backend's app config (incoming/inithomepage over HTTP, inithomepage over the socket) and its info pages.
package plus.stream.footballtip.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class ConfigHandlers {

    static void register(final BackendServer server) {
        server.httpHandlers.put("incoming/inithomepage", (url, request) ->
                BackendServer.json(config(server, url.queryParameter("version"))));
        server.messageHandlers.put("inithomepage", (session, msg) -> {
            JsonObject reply = new JsonObject();
            reply.add("data", config(server, AccountHandlers.text(msg, "version")));
            session.send("inithomepageResponse", reply);
        });
        JsonObject pages = server.store.seed.getAsJsonObject("pages");
        for (final Map.Entry<String, JsonElement> page : pages.entrySet()) {
            server.httpHandlers.put("pages/" + page.getKey(), (url, request) -> {
                JsonObject p = page.getValue().getAsJsonObject();
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>" + p.get("title").getAsString() + "</title></head><body><h1>"
                                + p.get("title").getAsString() + "</h1><p>" + p.get("body").getAsString() + "</p></body></html>");
            });
        }
    }

    /**
     * {"data": {...}}: the seed's "config" with the server clock in "datetime", the flags of
     * "config_by_version" for the client's version (else "default"), and the paths that start
     * with "/" turned into URLs on this server.
     */
    static JsonObject config(BackendServer server, String version) {
        JsonObject data = server.store.seed.getAsJsonObject("config").deepCopy();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                e.setValue(new JsonPrimitive(server.getBaseUrl() + v.getAsString().substring(1)));
            }
        }
        FragmentHandlers.resolveBanners(server, data);
        JsonObject byVersion = server.store.seed.getAsJsonObject("config_by_version");
        data.add("config_by_version", byVersion.has(String.valueOf(version)) ? byVersion.get(version) : byVersion.get("default"));
        data.addProperty("datetime", Store.now());
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }
}
