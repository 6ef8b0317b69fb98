// Stands in for the backend's home, chat, tip, inbox, account-edit, feedback and coin-transfer services.
package plus.stream.footballtip.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class FragmentHandlers {
    private static final String[] FEELS = {"like", "dislike", "love", "smile", "sad", "surprise", "angry"};

    private final BackendServer server;
    private final Store store;
    /** Sessions that logged in, to reach an account's devices. */
    private final Set<Session> sessions = new LinkedHashSet<>();
    /** Public chat: the sessions that joined it, its messages by id, each message's feel per user id, posted images. */
    private final Set<Session> chatSessions = new LinkedHashSet<>();
    private final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> feels = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    /** Each account's inbox (the seed's messages first), uploaded images, and the feedback received. */
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
    private final List<byte[]> media = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** Tips bought, per account id: type and day bought (yyyy-MM-dd), newest last. */
    private final Map<String, List<String[]>> boughtTips = new HashMap<>();

    private FragmentHandlers(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(final BackendServer server) {
        final FragmentHandlers h = new FragmentHandlers(server);
        for (JsonElement e : server.store.seed.getAsJsonObject("config").getAsJsonArray("banner")) {
            final String path = e.getAsJsonObject().get("option").getAsString().substring(1);
            server.httpHandlers.put(path, (url, request) -> new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(Files.readAllBytes(new File("stubs", path).toPath()))));
        }
        JsonObject chat = server.store.seed.getAsJsonObject("publicChat");
        for (JsonElement e : chat.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            h.messages.put(m.get("msgid").getAsInt(), m);
        }
        server.messageHandlers.put("joinpublicchatnew", (session, msg) -> {
            h.chatSessions.add(session);
            JsonObject provinces = new JsonObject();
            provinces.add("data", chat.getAsJsonObject("provinces"));
            session.send("listProvince", provinces);
            JsonObject history = new JsonObject();
            history.add("dataParent", new JsonArray());
            history.add("dataChild", new JsonArray());
            for (JsonObject m : h.messages.values()) {
                JsonObject out = h.chatMessage(m, session.account, false);
                history.getAsJsonArray(m.has("parentid") ? "dataChild" : "dataParent").add(out);
            }
            session.send("chatHistoryNew", history);
        });
        server.messageHandlers.put("publicmsgnew", (session, msg) -> {
            if (session.account == null) {
                session.sendError("Please log in first");
                return;
            }
            JsonObject m = new JsonObject();
            int id = h.messages.isEmpty() ? 1 : h.messages.keySet().stream().max(Integer::compare).get() + 1;
            m.addProperty("msgid", id);
            m.addProperty("topicsid", msg.get("topicsid").getAsInt());
            m.addProperty("status", 1);
            for (String key : new String[]{"content", "soket", "companyid"}) m.addProperty(key, AccountHandlers.text(msg, key));
            m.addProperty("senderid", session.account.id);
            m.addProperty("time", Store.now());
            if (msg.has("parentid")) m.addProperty("parentid", AccountHandlers.text(msg, "parentid"));
            if (msg.has("image")) h.images.put(id, Base64.getMimeDecoder().decode(AccountHandlers.text(msg, "image")));
            h.messages.put(id, m);
            for (Session s : h.chatSessions) s.send("publicmsgnew", h.chatMessage(m, s.account, true));
        });
        server.httpHandlers.put("chatimage", (url, request) -> {
            byte[] image = h.images.get(Integer.parseInt(url.queryParameter("msgid")));
            return image == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(image));
        });
        server.messageHandlers.put("publicfeel", (session, msg) -> h.feel(session, msg, AccountHandlers.text(msg, "feel")));
        server.messageHandlers.put("removepublicfeel", (session, msg) -> h.feel(session, msg, null));
        server.messageHandlers.put("getpublicfeel", (session, msg) -> {
            JsonArray list = new JsonArray();
            Map<String, String> byUser = h.feels.get(msg.get("msgid").getAsInt());
            if (byUser != null) {
                for (Map.Entry<String, String> f : byUser.entrySet()) {
                    Store.Account a = h.store.accounts.get(f.getKey());
                    JsonObject item = new JsonObject();
                    item.addProperty("avatar", a.avatar);
                    item.addProperty("displayname", a.displayName);
                    item.addProperty("feel_type", f.getValue());
                    item.addProperty("isvip", a.isVip() ? 1 : 0);
                    item.addProperty("isSuperVip", a.isSuperVip() ? 1 : 0);
                    list.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", list);
            session.send("getpublicfeelResponse", reply);
        });
        final JsonObject tips = server.store.seed.getAsJsonObject("tips");
        server.httpHandlers.put("football/tipsfree", (url, request) -> {
            JsonObject reply = new JsonObject();
            reply.add("data", tips.getAsJsonArray("free"));
            return BackendServer.json(reply);
        });
        server.httpHandlers.put("football/checklogbuytip", (url, request) -> {
            Store.Account a = h.store.accounts.get(url.queryParameter("userid"));
            JsonObject reply = new JsonObject();
            JsonObject today = new JsonObject();
            String day = day(new Date());
            for (Map.Entry<String, JsonElement> e : tips.getAsJsonObject("today").entrySet()) {
                JsonObject status = new JsonObject();
                status.addProperty("status", a != null && h.bought(a, e.getKey(), day) ? 1 : 0);
                reply.add(e.getKey(), status);
                JsonObject tip = e.getValue().getAsJsonObject();
                today.addProperty(e.getKey(), true);
                today.addProperty(e.getKey() + "_time", day + " " + tip.get("start").getAsString() + "|" + day + " " + tip.get("end").getAsString());
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("status", 0);
            reply.add("sub", sub);
            today.addProperty("free", true);
            today.addProperty("free_time", day + " 00:00:00|" + day + " 23:59:59");
            today.addProperty("sub", false);
            reply.add("tip_today", today);
            return BackendServer.json(reply);
        });
        server.httpHandlers.put("football/buytips", (url, request) -> BackendServer.json(h.buyTip(tips,
                h.store.byAccessToken(String.valueOf(url.queryParameter("access_token"))), url.queryParameter("type"), "buy".equals(url.queryParameter("action")))));
        server.httpHandlers.put("football/buytipsub", (url, request) -> {
            // No subscription is ever paid here: the stand-in store has nothing on sale.
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 3);
            reply.addProperty("msg", "You have no tip subscription yet");
            return BackendServer.json(reply);
        });
        server.messageHandlers.put("subandroid_com.soccer.gfb", (session, msg) ->
                session.sendError("This purchase could not be verified with the store"));
        server.httpHandlers.put("football/historybuytip", (url, request) -> {
            List<String[]> list = h.boughtTips.getOrDefault(String.valueOf(url.queryParameter("userid")), new ArrayList<>());
            int page = Integer.parseInt(url.queryParameter("p"));
            JsonArray data = new JsonArray();
            for (int i = list.size() - 1 - (page - 1) * 10; i >= 0 && i > list.size() - 1 - page * 10; i--) {
                JsonObject tip = tips.getAsJsonObject("today").getAsJsonObject(list.get(i)[0]);
                JsonObject item = new JsonObject();
                item.addProperty("start_date", list.get(i)[1] + " " + tip.get("start").getAsString());
                item.addProperty("type", tips.getAsJsonObject("names").get(list.get(i)[0]).getAsString());
                for (String key : new String[]{"match_name", "proportion", "guess", "score"}) item.add(key, tip.get(key));
                item.addProperty("predict", tip.get("guess").getAsString() + " " + tip.get("proportion").getAsString());
                item.add("status", tip.get("result"));
                data.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return BackendServer.json(reply);
        });
        for (final String login : new String[]{"login", "loginguest"}) {
            final BackendServer.MessageHandler handler = server.messageHandlers.get(login);
            server.messageHandlers.put(login, (session, msg) -> {
                handler.handle(session, msg);
                if (session.account != null) {
                    h.sessions.add(session);
                    JsonObject unread = new JsonObject();
                    unread.addProperty("total", h.unread(session.account));
                    session.send("totalUnreadInbox", unread);
                }
            });
        }
        server.httpHandlers.put("member/getinbox", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            JsonObject reply = status(1, "");
            JsonArray data = new JsonArray();
            List<JsonObject> inbox = h.inbox(a);
            for (int i = inbox.size() - 1; i >= 0; i--) data.add(inbox.get(i));
            reply.add("data", data);
            return BackendServer.json(reply);
        });
        server.httpHandlers.put("member/getinboxdetail", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            for (JsonObject m : h.inbox(a)) {
                if (m.get("id").getAsString().equals(url.queryParameter("id"))) {
                    m.addProperty("is_read", 1);
                    JsonObject reply = status(1, "");
                    reply.add("data", m);
                    return BackendServer.json(reply);
                }
            }
            return BackendServer.json(status(0, "Message not found"));
        });
        server.httpHandlers.put("member/updatesetting", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            for (String key : new String[]{"receive_live", "receive_live_match", "receive_public_chat"}) {
                String value = url.queryParameter(key);
                if (!"0".equals(value) && !"1".equals(value)) return BackendServer.json(status(0, "Invalid setting " + key));
                a.settings.addProperty(key, value);
            }
            return BackendServer.json(status(1, "Settings saved"));
        });
        server.httpHandlers.put("incoming/insertFeedback", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            String content = String.valueOf(url.queryParameter("content")).trim();
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            if (content.length() < 10) return BackendServer.json(status(0, "Please write at least 10 characters"));
            JsonObject f = new JsonObject();
            f.addProperty("userid", a.id);
            f.addProperty("email", url.queryParameter("email"));
            f.addProperty("content", content);
            h.feedback.add(f);
            return BackendServer.json(status(1, "Thank you for your feedback"));
        });
        server.httpHandlers.put("incoming/updateprofile", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            String name = String.valueOf(url.queryParameter("displayname")).trim();
            String gender = String.valueOf(url.queryParameter("gender"));
            String birthday = String.valueOf(url.queryParameter("birthday"));
            String email = String.valueOf(url.queryParameter("email"));
            if (name.length() < 5) return BackendServer.json(status(0, "The name needs at least 5 characters"));
            if (!name.equals(a.displayName) && a.totalRename > 0) return BackendServer.json(status(0, "The name can be changed only once"));
            // A new birthday comes as yyyy/MM/dd; an unchanged one as stored.
            if (birthday.matches("\\d{4}/\\d{2}/\\d{2}")) birthday = birthday.replace('/', '-') + " 00:00:00";
            if (!name.equals(a.displayName)) a.totalRename++;
            a.displayName = name;
            if (gender.matches("[0-9]")) a.gender = gender;
            if (!"null".equals(birthday)) a.birthday = birthday;
            if (!"null".equals(email)) a.email = email;
            return BackendServer.json(status(200, "Your profile is updated"));
        });
        server.httpHandlers.put("incoming/uploadmedia", (url, request) -> {
            Store.Account a = h.store.byAccessToken(String.valueOf(url.queryParameter("access_token")));
            String type = url.queryParameter("type");
            if (a == null) return BackendServer.json(status(0, "Please log in again"));
            String file = GameHandlers.formFields(request).get("file");
            if (file == null || !("avatar".equals(type) || "cover".equals(type))) return BackendServer.json(status(0, "No image received"));
            h.media.add(file.getBytes(StandardCharsets.ISO_8859_1));
            String link = server.getBaseUrl() + "media?id=" + (h.media.size() - 1);
            if ("avatar".equals(type)) a.avatar = link;
            else a.cover = link;
            JsonObject reply = status(200, "Your " + type + " is updated");
            reply.addProperty("filename", link);
            return BackendServer.json(reply);
        });
        server.httpHandlers.put("media", (url, request) -> {
            int id = Integer.parseInt(url.queryParameter("id"));
            return id < 0 || id >= h.media.size() ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(h.media.get(id)));
        });
        server.messageHandlers.put("checkTransfer", (session, msg) -> h.transfer(session, msg, false));
        server.messageHandlers.put("processTransfer", (session, msg) -> h.transfer(session, msg, true));
    }

    /**
     * A chat message as the client reads it, for the viewer: the sender's current profile, the
     * feel counts and the viewer's own feel. History sends vip flags as 0/1 and a new message as
     * booleans; "null" stands for no parent, image or feel.
     */
    private JsonObject chatMessage(JsonObject m, Store.Account viewer, boolean live) {
        JsonObject out = m.deepCopy();
        Store.Account sender = store.accounts.get(m.get("senderid").getAsString());
        out.addProperty("sender", sender.displayName);
        out.addProperty("avatar", sender.avatar);
        if (live) {
            out.addProperty("vip", sender.isVip());
            out.addProperty("isSuperVip", sender.isSuperVip());
        } else {
            out.addProperty("vip", sender.isVip() ? 1 : 0);
            out.addProperty("isSuperVip", sender.isSuperVip() ? 1 : 0);
        }
        int id = m.get("msgid").getAsInt();
        // A posted image is served here; a seeded message names its image by path.
        out.addProperty("image", images.containsKey(id) ? server.getBaseUrl() + "chatimage?msgid=" + id
                : m.has("image") ? server.getBaseUrl() + m.get("image").getAsString().substring(1) : "null");
        if (!m.has("parentid")) out.addProperty("parentid", "null");
        addFeelCounts(out, id);
        String mine = viewer == null || !feels.containsKey(id) ? null : feels.get(id).get(viewer.id);
        out.addProperty("myfeel", mine == null ? "null" : mine);
        return out;
    }

    private void addFeelCounts(JsonObject out, int msgId) {
        Map<String, String> byUser = feels.getOrDefault(msgId, new HashMap<>());
        for (String feel : FEELS) {
            int n = 0;
            for (String f : byUser.values()) if (f.equals(feel)) n++;
            out.addProperty(feel, n);
        }
    }

    /** Sets (or with null removes) the sender's feel on a message and tells everyone in the chat the new counts. */
    private void feel(Session session, JsonObject msg, String feel) {
        int id = msg.get("msgid").getAsInt();
        if (session.account == null || !messages.containsKey(id)) {
            session.sendError(session.account == null ? "Please log in first" : "Message not found");
            return;
        }
        Map<String, String> byUser = feels.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (feel == null) byUser.remove(session.account.id);
        else byUser.put(session.account.id, feel);
        JsonObject out = new JsonObject();
        out.addProperty("msgid", id);
        out.addProperty("userid", session.account.id);
        addFeelCounts(out, id);
        if (feel != null) out.addProperty("myfeel", feel);
        for (Session s : chatSessions) s.send(feel == null ? "removepublicfeel" : "publicfeel", out);
    }

    static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private List<JsonObject> inbox(Store.Account a) {
        return inboxes.computeIfAbsent(a.id, id -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.seed.getAsJsonArray("inbox")) list.add(e.getAsJsonObject().deepCopy());
            return list;
        });
    }

    private int unread(Store.Account a) {
        int n = 0;
        for (JsonObject m : inbox(a)) if (m.get("is_read").getAsInt() == 0) n++;
        return n;
    }

    /**
     * checkTransfer and processTransfer: the amount must be a whole number of coins the sender
     * has, the receiver another account. The receiver gets the amount less the config's fee (in
     * percent), a balance update and an inbox message.
     */
    private void transfer(Session session, JsonObject msg, boolean process) {
        JsonObject reply = new JsonObject();
        Store.Account sender = session.account;
        Store.Account receiver = store.accounts.get(AccountHandlers.text(msg, "receiverId").trim());
        String amountText = AccountHandlers.text(msg, "amount");
        long amount = amountText.matches("[0-9]{1,12}") ? Long.parseLong(amountText) : 0;
        String errorType = null, error = null;
        if (sender == null) {
            errorType = "receiver";
            error = "Please log in first";
        } else if (receiver == null || receiver == sender) {
            errorType = "receiver";
            error = receiver == null ? "No user has this ID" : "You can't send coins to yourself";
        } else if (amount <= 0) {
            errorType = "amount";
            error = "Enter a number of coins";
        } else if (amount > sender.thoc) {
            errorType = "amount";
            error = "You don't have enough coins";
        }
        reply.addProperty("errorCode", error == null ? 0 : 1);
        if (error != null) {
            reply.addProperty("errorType", errorType);
            reply.addProperty("errorMsg", error);
            session.send(process ? "processTransferResponse" : "checkTransferResponse", reply);
            return;
        }
        JsonObject receiverProfile = new JsonObject();
        receiverProfile.addProperty("id", receiver.id);
        receiverProfile.addProperty("displayname", receiver.displayName);
        reply.add("receiverProfile", receiverProfile);
        if (!process) {
            session.send("checkTransferResponse", reply);
            return;
        }
        long received = amount - amount * store.seed.getAsJsonObject("config").getAsJsonObject("transfer_gold").get("fee").getAsLong() / 100;
        sender.thoc -= amount;
        receiver.thoc += received;
        receiverProfile.addProperty("received", received);
        JsonObject senderProfile = new JsonObject();
        senderProfile.addProperty("balance", String.valueOf(sender.thoc));
        reply.add("senderProfile", senderProfile);
        session.send("processTransferResponse", reply);
        JsonObject note = new JsonObject();
        note.addProperty("id", "t" + System.nanoTime());
        note.addProperty("content", sender.displayName + " (ID " + sender.id + ") sent you " + received + " coins: "
                + AccountHandlers.text(msg, "message"));
        note.addProperty("time", Store.now());
        note.addProperty("is_read", 0);
        inbox(receiver).add(note);
        sendBalance(sender);
        sendBalance(receiver);
        for (Session s : sessions) {
            if (s.account != receiver) continue;
            JsonObject unread = new JsonObject();
            unread.addProperty("total", unread(receiver));
            s.send("totalUnreadInbox", unread);
        }
    }

    /** Tells the account's logged-in devices its new balance. */
    private void sendBalance(Store.Account a) {
        for (Session s : sessions) {
            if (s.account == a) s.send("newbalance", GameHandlers.balance(a));
        }
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private boolean bought(Store.Account a, String type, String day) {
        for (String[] b : boughtTips.getOrDefault(a.id, new ArrayList<>())) {
            if (b[0].equals(type) && b[1].equals(day)) return true;
        }
        return false;
    }

    /**
     * football/buytips: status 1 bought now (with newBalance), 2 bought before, 3 not enough
     * coins, 0 a message (unknown token or tip, or view before buying).
     */
    private JsonObject buyTip(JsonObject tips, Store.Account a, String type, boolean buy) {
        JsonObject reply = new JsonObject();
        JsonObject tip = type == null ? null : tips.getAsJsonObject("today").getAsJsonObject(type);
        String day = day(new Date());
        if (a == null || tip == null) {
            reply.addProperty("status", 0);
            reply.addProperty("msg", a == null ? "Please log in again" : "There is no such tip today");
            return reply;
        }
        int price = store.seed.getAsJsonObject("config").getAsJsonObject("football_init_price").get(type).getAsInt();
        boolean had = bought(a, type, day);
        if (!had && !buy) {
            reply.addProperty("status", 0);
            reply.addProperty("msg", "Buy this tip first");
            return reply;
        }
        if (!had && a.thoc < price) {
            reply.addProperty("status", 3);
            reply.addProperty("msg", "Not enough coins");
            return reply;
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"tournament", "match_name", "proportion", "guess", "score", "style"}) data.add(key, tip.get(key));
        data.addProperty("start_date", day + " " + tip.get("start").getAsString());
        if (!had) {
            a.thoc -= price;
            boughtTips.computeIfAbsent(a.id, k -> new ArrayList<>()).add(new String[]{type, day});
            data.addProperty("newBalance", String.valueOf(a.thoc));
            sendBalance(a);
        }
        reply.addProperty("status", had ? 2 : 1);
        reply.add("data", data);
        return reply;
    }

    /** The banners' image and page paths that start with "/" become URLs on this server. */
    static void resolveBanners(BackendServer server, JsonObject config) {
        for (JsonElement e : config.getAsJsonArray("banner")) {
            for (String key : new String[]{"option", "value"}) {
                String path = e.getAsJsonObject().get(key).getAsString();
                if (path.startsWith("/")) e.getAsJsonObject().addProperty(key, server.getBaseUrl() + path.substring(1));
            }
        }
    }
}
