// Stands in for the backend's live video rooms (one2many): the media server's side of the WebRTC signalling, room chat, hearts, gifts and 1:1 calls.
package plus.stream.footballtip.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * A presenter going live adds its room to the store's room list; viewers join it. Like a media
 * server, this answers each offer itself: the answer sends the presenter's tracks (the msid lines
 * of the presenter's offer) where the offer receives, and gives one host candidate per section.
 * Room messages go to the presenter and every viewer of the room.
 */
public class StreamHandlers {
    private final BackendServer server;
    private final Store store;
    private final Map<String, Room> live = new HashMap<>();
    private final Map<Session, Room> roomOf = new HashMap<>();
    /** The last offer of each session, whose tracks others receive. */
    private final Map<Session, String> offers = new HashMap<>();
    /** Sessions that asked for the room list hear rooms being added and removed. */
    private final Set<Session> listing = new HashSet<>();

    private static class Room {
        JsonObject info;
        Session presenter;
        final Set<Session> viewers = new LinkedHashSet<>();
        final long start = System.currentTimeMillis();
        int hearts;
        long earned;
        Session callee;
    }

    private StreamHandlers(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(final BackendServer server) {
        final StreamHandlers h = new StreamHandlers(server);
        for (JsonElement e : server.store.seed.getAsJsonArray("liveRooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            h.store.rooms.put(room.get("id").getAsString(), room);
        }
        server.messageHandlers.put("getStreamList", (session, msg) -> {
            h.listing.add(session);
            JsonArray rooms = new JsonArray();
            for (JsonObject info : h.store.rooms.values()) rooms.add(h.room(info, session.account));
            JsonObject reply = new JsonObject();
            reply.addProperty("result", 200);
            reply.add("rooms", rooms);
            session.send("getStreamListResponse", reply);
        });
        // The gift images, from the files under stubs/.
        for (JsonElement e : server.store.seed.getAsJsonArray("streamGifts")) {
            final String path = e.getAsJsonObject().get("url").getAsString().substring(1);
            server.httpHandlers.put(path, (url, request) -> new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(Files.readAllBytes(new File("stubs", path).toPath()))));
        }
        server.messageHandlers.put("presenter", h::presenter);
        server.messageHandlers.put("viewer", h::viewer);
        // The stand-in media server makes no connectivity checks, so the clients' candidates need no reply.
        server.messageHandlers.put("onIceCandidate", (session, msg) -> { });
        server.messageHandlers.put("stop", (session, msg) -> h.leave(session));
        server.messageHandlers.put("moreStream", h::moreStream);
        server.messageHandlers.put("streamMsg", h::streamMsg);
        server.messageHandlers.put("streamRequestCall", h::requestCall);
        server.messageHandlers.put("streamAcceptCall", (session, msg) -> h.callResult(session, 0));
        server.messageHandlers.put("streamRejectCall", (session, msg) -> h.callResult(session, 1));
        server.messageHandlers.put("streamEndCall", (session, msg) -> h.endCall(session));
        server.messageHandlers.put("viewerGroup", (session, msg) -> {
            Room room = h.roomOf.get(session);
            if (room == null || room.callee == null) return;
            String answer = answer(AccountHandlers.text(msg, "sdpOffer"), h.offers.get(room.callee));
            JsonObject reply = new JsonObject();
            reply.addProperty("sdpAnswer", answer);
            session.send("viewerGroupResponse", reply);
            candidates(session, answer, "iceCandidateGroup");
        });
    }

    private void presenter(Session session, JsonObject msg) {
        String offer = AccountHandlers.text(msg, "sdpOffer");
        JsonObject reply = new JsonObject();
        if (session.account == null || !session.account.isVip() && !session.account.isSuperVip()) {
            reply.addProperty("response", "rejected");
            reply.addProperty("message", "Live streaming is for VIP members");
            session.send("presenterResponse", reply);
            if (session.account != null) {
                JsonObject error = new JsonObject();
                error.addProperty("type", "vipExpired");
                error.addProperty("text", "Live streaming is for VIP members");
                session.send("errorMsg", error);
            }
            return;
        }
        offers.put(session, offer);
        Room room = roomOf.get(session);
        // A presenter publishing again (after a reconnect) keeps its room.
        if (room == null || room.presenter != session) {
            leave(session);
            room = new Room();
            room.presenter = session;
            room.info = new JsonObject();
            room.info.addProperty("id", "room" + session.account.id);
            room.info.addProperty("presenterId", session.account.id);
            room.info.addProperty("name", AccountHandlers.text(msg, "streamName"));
            room.info.addProperty("viewers", 0);
            room.info.addProperty("isVip", msg.has("isVip") && msg.get("isVip").getAsBoolean());
            room.info.addProperty("isLandscape", false);
            store.rooms.put(room.info.get("id").getAsString(), room.info);
            live.put(room.info.get("id").getAsString(), room);
            roomOf.put(session, room);
            JsonObject added = new JsonObject();
            added.add("room", room(room.info, null));
            for (Session s : listing) {
                if (s != session) s.send("streamRoomAdded", added.deepCopy());
            }
        }
        String answer = answer(offer, null);
        reply.addProperty("response", "accepted");
        reply.addProperty("sdpAnswer", answer);
        reply.add("roomInfo", room(room.info, session.account));
        session.send("presenterResponse", reply);
        candidates(session, answer, "iceCandidate");
        JsonObject created = new JsonObject();
        created.addProperty("roomId", room.info.get("id").getAsString());
        session.send("createRoomSuccess", created);
        sendGifts(session);
    }

    private void viewer(Session session, JsonObject msg) {
        String offer = AccountHandlers.text(msg, "sdpOffer");
        JsonObject info = store.rooms.get(AccountHandlers.text(msg, "roomid"));
        JsonObject reply = new JsonObject();
        if (session.account == null || info == null) {
            reply.addProperty("response", "rejected");
            reply.addProperty("message", session.account == null ? "Please log in first" : "This live stream has ended");
            reply.addProperty("sdpAnswer", answer(offer, null));
            session.send("viewerResponse", reply);
            return;
        }
        offers.put(session, offer);
        leave(session);
        Room room = liveRoom(info);
        join(session, room);
        // No media is relayed here: the viewer's answer only names the presenter's tracks, copied
        // from the presenter's last offer, whereas a real one2many media server forwards the
        // presenter's audio and video to each viewer.
        String answer = answer(offer, room.presenter == null ? null : offers.get(room.presenter));
        reply.addProperty("response", "accepted");
        reply.addProperty("sdpAnswer", answer);
        reply.add("roomInfo", room(room.info, session.account));
        session.send("viewerResponse", reply);
        candidates(session, answer, "iceCandidate");
        sendGifts(session);
    }

    /** A listed room's live state; a listed room whose presenter is not connected here has no tracks to send. */
    private Room liveRoom(JsonObject info) {
        return live.computeIfAbsent(info.get("id").getAsString(), id -> {
            Room r = new Room();
            r.info = info;
            return r;
        });
    }

    private void join(Session session, Room room) {
        room.viewers.add(session);
        roomOf.put(session, room);
        room.info.addProperty("viewers", room.viewers.size());
        JsonObject profile = AccountHandlers.profile(store, session.account, session.account);
        profile.addProperty("isVip", session.account.isVip());
        profile.addProperty("isSuperVip", session.account.isSuperVip());
        JsonObject joined = new JsonObject();
        joined.addProperty("viewers", room.viewers.size());
        joined.add("profile", profile);
        toRoom(room, "newviewer", joined);
    }

    /** A presenter's stop ends its room; a viewer's stop (or a move to another room) leaves it. */
    private void leave(Session session) {
        Room room = roomOf.remove(session);
        if (room == null) return;
        if (room.presenter == session) {
            long seconds = (System.currentTimeMillis() - room.start) / 1000;
            JsonObject stopped = new JsonObject();
            stopped.addProperty("viewers", room.viewers.size());
            stopped.addProperty("duration", String.format("%02d : %02d : %02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            stopped.addProperty("thoc", String.valueOf(room.earned));
            JsonObject presenter = new JsonObject();
            presenter.addProperty("presenterId", session.account.id);
            presenter.addProperty("presenterAvatar", session.account.avatar);
            stopped.add("room", presenter);
            toRoom(room, "streamStopped", stopped);
            for (Session v : room.viewers) roomOf.remove(v);
            String id = room.info.get("id").getAsString();
            store.rooms.remove(id);
            live.remove(id);
            JsonObject removed = new JsonObject();
            removed.addProperty("roomId", id);
            for (Session s : listing) {
                if (s != session) s.send("streamRoomRemoved", removed.deepCopy());
            }
            return;
        }
        if (room.callee == session) endCall(session);
        room.viewers.remove(session);
        room.info.addProperty("viewers", room.viewers.size());
        JsonObject left = new JsonObject();
        left.addProperty("viewers", room.viewers.size());
        left.addProperty("userId", session.account.id);
        toRoom(room, "removeviewer", left);
    }

    /** The viewer moves to the next (or previous) listed room, keeping its media session. */
    private void moreStream(Session session, JsonObject msg) {
        Room current = roomOf.get(session);
        List<String> ids = new ArrayList<>(store.rooms.keySet());
        JsonObject reply = new JsonObject();
        if (current == null || current.presenter == session || ids.size() < 2) {
            reply.addProperty("success", false);
            session.send("changeStreamRoom", reply);
            return;
        }
        int step = AccountHandlers.text(msg, "type").equals("prev") ? -1 : 1;
        int index = (ids.indexOf(current.info.get("id").getAsString()) + step + ids.size()) % ids.size();
        leave(session);
        Room room = liveRoom(store.rooms.get(ids.get(index)));
        join(session, room);
        reply.addProperty("success", true);
        reply.add("room", room(room.info, session.account));
        session.send("changeStreamRoom", reply);
    }

    private void streamMsg(Session session, JsonObject msg) {
        Room room = roomOf.get(session);
        if (room == null) return;
        Store.Account a = session.account;
        String type = AccountHandlers.text(msg, "type");
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.addProperty("isVip", a.isVip());
        out.addProperty("isSuperVip", a.isSuperVip());
        switch (type) {
            case "chat":
                boolean bullet = msg.has("bullet") && msg.get("bullet").getAsBoolean();
                if (bullet && !a.isSuperVip() && !pay(session, store.seed.getAsJsonObject("config").get("chat_bullet_price").getAsInt())) return;
                out.addProperty("userId", a.id);
                out.addProperty("name", a.displayName);
                out.addProperty("avatar", a.avatar);
                out.addProperty("text", AccountHandlers.text(msg, "text"));
                out.addProperty("bullet", bullet);
                break;
            case "heart":
                out.addProperty("userId", a.id);
                out.addProperty("displayName", a.displayName);
                out.addProperty("total", ++room.hearts);
                break;
            case "gift":
                JsonObject gift = null;
                for (JsonElement e : store.seed.getAsJsonArray("streamGifts")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(AccountHandlers.text(msg, "giftId"))) gift = e.getAsJsonObject();
                }
                int quantity = Math.max(1, msg.get("quantity").getAsInt());
                if (gift == null || !pay(session, gift.get("price").getAsLong() * quantity)) return;
                Store.Account presenter = store.accounts.get(room.info.get("presenterId").getAsString());
                presenter.thoc += gift.get("price").getAsLong() * quantity;
                room.earned += gift.get("price").getAsLong() * quantity;
                out.addProperty("userId", Integer.parseInt(a.id));
                out.addProperty("name", a.displayName);
                out.addProperty("avatar", a.avatar);
                out.add("giftId", gift.get("id"));
                out.addProperty("quantity", quantity);
                out.addProperty("donated", presenter.thoc);
                break;
            default:
                return;
        }
        toRoom(room, "streamMsg", out);
    }

    /** Takes the coins from the sender and tells it the new balance, or tells it the balance is short. */
    private static boolean pay(Session session, long price) {
        JsonObject reply = new JsonObject();
        if (session.account.thoc < price) {
            reply.addProperty("type", "balanceError");
            reply.addProperty("text", "Not enough coins");
            session.send("errorMsg", reply);
            return false;
        }
        session.account.thoc -= price;
        session.send("newbalance", GameHandlers.balance(session.account));
        return true;
    }

    private void requestCall(Session session, JsonObject msg) {
        Room room = roomOf.get(session);
        if (room == null || room.presenter != session) return;
        for (Session v : room.viewers) {
            if (v.account.id.equals(AccountHandlers.text(msg, "calleeId"))) room.callee = v;
        }
        if (room.callee == null) {
            session.sendError("This viewer has left the room");
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("timeLeft", store.seed.getAsJsonObject("stream").get("callSeconds").getAsInt());
        request.add("calleeProfile", callee(room));
        toRoom(room, "streamCallRequest", request);
    }

    /** The callee accepts (0) or turns down (1) the presenter's call. */
    private void callResult(Session session, int result) {
        Room room = roomOf.get(session);
        if (room == null || room.callee != session) return;
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.add("calleeProfile", callee(room));
        if (result != 0) room.callee = null;
        toRoom(room, "streamCallResult", reply);
    }

    private void endCall(Session session) {
        Room room = roomOf.get(session);
        if (room == null || room.callee == null || session != room.presenter && session != room.callee) return;
        room.callee = null;
        toRoom(room, "streamCallEnded", new JsonObject());
    }

    private static JsonObject callee(Room room) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Integer.parseInt(room.callee.account.id));
        p.addProperty("displayname", room.callee.account.displayName);
        p.addProperty("avatar", room.callee.account.avatar);
        return p;
    }

    private static void toRoom(Room room, String id, JsonObject msg) {
        if (room.presenter != null) room.presenter.send(id, msg.deepCopy());
        for (Session v : room.viewers) v.send(id, msg.deepCopy());
    }

    /** The room as the clients read it, with its presenter's profile; canFollow as the given account sees it. */
    private JsonObject room(JsonObject info, Store.Account viewer) {
        JsonObject r = info.deepCopy();
        Store.Account p = store.accounts.get(r.get("presenterId").getAsString());
        r.addProperty("presenterName", p.displayName);
        r.addProperty("presenterAvatar", p.avatar);
        r.addProperty("presenterCover", p.cover);
        r.addProperty("presenterIsVip", p.isVip() ? 1 : 0);
        r.addProperty("presenterIsSuperVip", p.isSuperVip() ? 1 : 0);
        r.addProperty("promoUrl", server.getBaseUrl() + "live/" + r.get("id").getAsString());
        r.addProperty("donated", p.thoc);
        r.addProperty("canFollow", viewer != null && viewer != p && !viewer.following.contains(p.id));
        return r;
    }

    private void sendGifts(Session session) {
        JsonArray gifts = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("streamGifts")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("url", server.getBaseUrl() + g.get("url").getAsString().substring(1));
            gifts.add(g);
        }
        JsonObject reply = new JsonObject();
        reply.add("gifts", gifts);
        session.send("listGifts", reply);
    }

    /**
     * The media server's answer to an offer: each offered section is accepted; it receives what
     * the offer sends, and sends the tracks of the source offer (if any) of the same kind.
     */
    static String answer(String offer, String source) {
        // Unlike a real WebRTC media server, whose answer carries ICE credentials and a DTLS
        // fingerprint as the WebRTC standards require, this answer has only the session header,
        // then for each section its m= line, its c=, a=mid: and a=rtpmap: lines, a direction line
        // and any copied msid lines.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(offer.hashCode()) + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String[] sections = offer.split("\r?\nm=");
        for (int i = 1; i < sections.length; i++) {
            String[] lines = sections[i].split("\r?\n");
            String tracks = source == null ? "" : msids(source, lines[0].split(" ")[0]);
            boolean offerSends = sections[i].contains("a=sendrecv") || sections[i].contains("a=sendonly");
            boolean send = !tracks.isEmpty() && (sections[i].contains("a=sendrecv") || sections[i].contains("a=recvonly"));
            sdp.append("m=").append(lines[0]).append("\r\n");
            for (String line : lines) {
                if (line.startsWith("c=") || line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) sdp.append(line).append("\r\n");
            }
            sdp.append(send ? (offerSends ? "a=sendrecv" : "a=sendonly") : offerSends ? "a=recvonly" : "a=inactive").append("\r\n");
            if (send) sdp.append(tracks);
        }
        return sdp.toString();
    }

    private static String msids(String sdp, String kind) {
        StringBuilder tracks = new StringBuilder();
        String current = "";
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) current = line.substring(2).split(" ")[0];
            else if (line.startsWith("a=msid:") && current.equals(kind)) tracks.append(line).append("\r\n");
        }
        return tracks.toString();
    }

    /** One host candidate per media section of the answer, as the client's "candidate" JSON text. */
    private static void candidates(Session session, String answer, String id) {
        int index = 0;
        for (String line : answer.split("\r\n")) {
            if (!line.startsWith("a=mid:")) continue;
            JsonObject candidate = new JsonObject();
            // Every section gets the same fixed loopback host candidate on port 9, whereas a real
            // media server gathers and sends candidates with its own addresses and ports.
            candidate.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0");
            candidate.addProperty("sdpMid", line.substring(6));
            candidate.addProperty("sdpMLineIndex", index++);
            JsonObject msg = new JsonObject();
            msg.addProperty("candidate", candidate.toString());
            session.send(id, msg);
        }
    }
}
