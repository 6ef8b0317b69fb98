// Stands in for the backend's account messages: login, loginguest, getProfile, follow, unfollow.
package plus.stream.footballtip.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AccountHandlers {

    static void register(final BackendServer server) {
        final Store store = server.store;
        server.messageHandlers.put("login", (session, msg) -> login(store, session, msg, false));
        server.messageHandlers.put("loginguest", (session, msg) -> login(store, session, msg, true));
        server.messageHandlers.put("getProfile", (session, msg) -> {
            Store.Account target = store.accounts.get(text(msg, "userid"));
            if (session.account == null) {
                session.sendError("Please log in first");
            } else if (target == null) {
                session.sendError("User not found");
            } else {
                JsonObject reply = new JsonObject();
                reply.add("profile", profile(store, target, session.account));
                session.send("getProfileResponse", reply);
            }
        });
        server.messageHandlers.put("follow", (session, msg) -> follow(store, session, msg, true));
        server.messageHandlers.put("unfollow", (session, msg) -> follow(store, session, msg, false));
    }

    /**
     * A long-lived token this server gave out finds its account (an unknown one is refused, e.g.
     * after a restart); any other token, or the guest's device id, finds or creates one.
     */
    private static void login(Store store, Session session, JsonObject msg, boolean guest) {
        String token = text(msg, "token");
        Store.Account account = null;
        boolean created = false;
        if (token.startsWith(Store.TOKEN_PREFIX)) {
            account = store.byLongLiveToken(token);
        } else if (!token.isEmpty()) {
            int count = store.accounts.size();
            account = store.findOrCreate((guest ? "guest:" : "login:") + token, guest);
            created = store.accounts.size() > count;
        }
        JsonObject data = new JsonObject();
        if (account == null) {
            data.addProperty("status", 401);
            data.addProperty("msg", token.isEmpty() ? "Missing login token" : "Your session has expired, please log in again");
        } else {
            if (created) account.referrer = text(msg, "cpid");
            account.lastLogin = Store.now();
            session.account = account;
            data.addProperty("status", 200);
            data.addProperty("msg", "");
            data.add("user", user(account));
            data.addProperty("longlivetoken", account.longLiveToken);
            if (created) {
                String reward = store.seed.getAsJsonObject("newUser").get("rewardMessage").getAsString();
                data.addProperty("newUserReward", String.format(reward, account.thoc));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        session.send("loginResponse", reply);
    }

    /** Replies status false when nothing changes: unknown user, oneself, or already in that state. */
    private static void follow(Store store, Session session, JsonObject msg, boolean follow) {
        if (session.account == null) {
            session.sendError("Please log in first");
            return;
        }
        String userId = text(msg, "userid");
        Store.Account target = store.accounts.get(userId);
        boolean changed = target != null && target != session.account
                && (follow ? session.account.following.add(userId) : session.account.following.remove(userId));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", changed);
        reply.addProperty("myid", session.account.id);
        reply.addProperty("userid", userId);
        if (target != null) reply.addProperty("totalFollowers", store.followerCount(target));
        session.send(follow ? "followResponse" : "unFollowResponse", reply);
    }

    /** The user object of loginResponse, as LoginActivity.parseUser reads it. */
    static JsonObject user(Store.Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("username", a.username);
        u.addProperty("displayname", a.displayName);
        u.addProperty("thoc", a.thoc);
        u.addProperty("avatar", a.avatar);
        u.addProperty("cover", a.cover);
        u.addProperty("mobile", a.mobile);
        u.addProperty("birthday", a.birthday);
        u.addProperty("gender", a.gender);
        u.addProperty("email", a.email);
        u.addProperty("vip", a.vip);
        u.addProperty("supervip", a.superVip);
        u.addProperty("last_login", a.lastLogin);
        u.addProperty("total_rename", a.totalRename);
        u.addProperty("longlivetoken", a.longLiveToken);
        u.add("settings", a.settings);
        return u;
    }

    /** The profile object of getProfileResponse, as ProfileManager.parseProfile reads it. */
    static JsonObject profile(Store store, Store.Account a, Store.Account viewer) {
        JsonObject p = new JsonObject();
        p.addProperty("id", a.id);
        p.addProperty("username", a.username);
        p.addProperty("displayname", a.displayName);
        p.addProperty("avatar", a.avatar);
        p.addProperty("cover", a.cover);
        p.addProperty("isvip", a.isVip() ? 1 : 0);
        p.addProperty("isSuperVip", a.isSuperVip() ? 1 : 0);
        p.addProperty("thoc", a.thoc);
        p.addProperty("canFollow", a != viewer && !viewer.following.contains(a.id));
        p.addProperty("birthday", a.birthday);
        p.addProperty("gender", a.gender);
        p.addProperty("email", a.email);
        p.addProperty("totalFollowing", a.following.size());
        p.addProperty("totalFollowers", store.followerCount(a));
        return p;
    }

    static String text(JsonObject msg, String key) {
        JsonElement e = msg.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
