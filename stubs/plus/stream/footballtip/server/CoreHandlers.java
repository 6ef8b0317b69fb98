// Stands in for the backend's core paths: push-token and phone registration, follower lists, and in-app purchases, which it refuses.
package plus.stream.footballtip.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class CoreHandlers {
    /** User id -> the push token its device registered last. */
    public final Map<String, String> pushTokens = new HashMap<>();

    CoreHandlers(final BackendServer server) {
        final Store store = server.store;
        server.httpHandlers.put("member/registernotifytoken", (url, request) -> {
            String userId = String.valueOf(url.queryParameter("userid"));
            String token = url.queryParameter("token");
            boolean known = store.accounts.containsKey(userId) && token != null && !token.isEmpty();
            if (known) pushTokens.put(userId, token);
            return BackendServer.json(FragmentHandlers.status(known ? 200 : 400, known ? "" : "Unknown user or empty token"));
        });
        server.httpHandlers.put("member/updatePhoneNumber", (url, request) -> {
            Store.Account account = store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            String phone = String.valueOf(url.queryParameter("phone")).trim();
            if (account == null) return BackendServer.json(FragmentHandlers.status(401, "Please log in again"));
            if (!phone.matches("\\+?[0-9]{6,15}")) return BackendServer.json(FragmentHandlers.status(400, "Invalid phone number"));
            for (Store.Account other : store.accounts.values()) {
                if (other != account && phone.equals(other.mobile)) {
                    return BackendServer.json(FragmentHandlers.status(409, "This phone number belongs to another account"));
                }
            }
            account.mobile = phone;
            return BackendServer.json(FragmentHandlers.status(200, "Your phone number " + phone + " is verified"));
        });
        server.messageHandlers.put("getFollower", (session, msg) -> {
            String userId = AccountHandlers.text(msg, "userid");
            JsonArray list = new JsonArray();
            for (Store.Account a : store.accounts.values()) {
                if (a.following.contains(userId)) list.add(entry(a, "follower", "followerid", session.account));
            }
            JsonObject reply = new JsonObject();
            reply.add("follower", list);
            session.send("getFollowerResponse", reply);
        });
        server.messageHandlers.put("getFollowing", (session, msg) -> {
            Store.Account target = store.accounts.get(AccountHandlers.text(msg, "userid"));
            JsonArray list = new JsonArray();
            if (target != null) {
                for (String id : target.following) {
                    Store.Account a = store.accounts.get(id);
                    if (a != null) list.add(entry(a, "presenter", "presenterId", session.account));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("following", list);
            session.send("getFollowingResponse", reply);
        });
        // The store can't be asked here whether a purchase is real, so none is credited.
        server.messageHandlers.put("iapandroid_com.soccer.gfb", (session, msg) ->
                session.sendError("This purchase could not be verified with the store"));
    }

    /** One row of a follower or following list, with canFollow as seen by the viewer. */
    private static JsonObject entry(Store.Account a, String prefix, String idKey, Store.Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, Integer.parseInt(a.id));
        o.addProperty(prefix + "Name", a.displayName);
        o.addProperty(prefix + "Avatar", a.avatar);
        o.addProperty(prefix + "Cover", a.cover);
        o.addProperty("isvip", a.isVip() ? 1 : 0);
        o.addProperty("isSuperVip", a.isSuperVip() ? 1 : 0);
        o.addProperty("canFollow", viewer != null && viewer != a && !viewer.following.contains(a.id));
        return o;
    }
}
