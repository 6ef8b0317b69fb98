// Stands in for the backend's database: accounts, sign-in tokens and follows, kept in memory, seeded from a file.
package plus.stream.footballtip.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    /** Long-lived tokens this server hands out start with this, so a stale one can be told apart. */
    static final String TOKEN_PREFIX = "llt-";

    final JsonObject seed;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Live rooms by room id, as getStreamListResponse lists them; a presenter going live adds one. */
    final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** Long-lived token, "login:" + sign-in token, or "guest:" + device id -> account. */
    private final Map<String, Account> byToken = new HashMap<>();
    private int nextId = 1;

    public static class Account {
        String id, username, displayName, avatar, cover, gender, birthday, email, mobile, lastLogin, referrer;
        String longLiveToken;
        long thoc;
        /** VIP and Super VIP expiry, "yyyy-MM-dd HH:mm:ss"; empty or past for none. */
        String vip, superVip;
        boolean guest;
        int totalRename;
        JsonObject settings;
        final Set<String> following = new LinkedHashSet<>();

        Account(JsonObject o) {
            id = o.get("id").getAsString();
            username = str(o, "username");
            displayName = str(o, "displayname");
            avatar = str(o, "avatar");
            cover = str(o, "cover");
            gender = str(o, "gender");
            birthday = str(o, "birthday");
            email = str(o, "email");
            mobile = str(o, "mobile");
            lastLogin = str(o, "last_login");
            thoc = o.has("thoc") ? o.get("thoc").getAsLong() : 0;
            vip = str(o, "vip");
            superVip = str(o, "supervip");
            guest = o.has("guest") && o.get("guest").getAsBoolean();
            settings = o.has("settings") ? o.getAsJsonObject("settings").deepCopy() : new JsonObject();
        }

        /** Whether the VIP (or Super VIP) expiry is still ahead by the server's clock. */
        boolean isVip() {
            return vip.compareTo(now()) > 0;
        }

        boolean isSuperVip() {
            return superVip.compareTo(now()) > 0;
        }

        private static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    Store(File seedFile) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                Account a = new Account(e.getAsJsonObject());
                accounts.put(a.id, a);
                // A seeded user with a "token" can sign in with it (login, not loginguest).
                if (e.getAsJsonObject().has("token")) {
                    a.longLiveToken = TOKEN_PREFIX + UUID.randomUUID();
                    byToken.put("login:" + e.getAsJsonObject().get("token").getAsString(), a);
                    byToken.put(a.longLiveToken, a);
                }
                nextId = Math.max(nextId, Integer.parseInt(a.id) + 1);
            }
        }
    }

    Account byLongLiveToken(String token) {
        return token.startsWith(TOKEN_PREFIX) ? byToken.get(token) : null;
    }

    /** The account a client's access token (the token it logged in with, or its long-lived one) belongs to. */
    Account byAccessToken(String token) {
        Account a = byLongLiveToken(token);
        if (a == null) a = byToken.get("login:" + token);
        return a != null ? a : byToken.get("guest:" + token);
    }

    /** The account signed in under key, or a new one made from the seed's "newUser" values. */
    Account findOrCreate(String key, boolean guest) {
        Account a = byToken.get(key);
        if (a != null) return a;
        JsonObject n = seed.getAsJsonObject("newUser").deepCopy();
        String id = String.valueOf(nextId++);
        n.addProperty("id", id);
        n.addProperty("username", String.format(n.get(guest ? "guestUsername" : "username").getAsString(), id));
        n.addProperty("displayname", String.format(n.get(guest ? "guestDisplayname" : "displayname").getAsString(), id));
        n.addProperty("guest", guest);
        a = new Account(n);
        a.longLiveToken = TOKEN_PREFIX + UUID.randomUUID();
        accounts.put(id, a);
        byToken.put(key, a);
        byToken.put(a.longLiveToken, a);
        return a;
    }

    int followerCount(Account a) {
        int n = 0;
        for (Account other : accounts.values()) {
            if (other.following.contains(a.id)) n++;
        }
        return n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
