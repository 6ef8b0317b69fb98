/*
 * Static helpers that each build a small JSON packet, tagged by an "id" naming the request, and
 * send it as text through the shared WebSocketManager instance. Every method catches any
 * exception, some printing the stack trace and others dropping it silently, so callers never see a
 * build or send failure.
 */
package plus.stream.footballtip.widget.dice.util;

import org.json.JSONObject;

import plus.stream.footballtip.network.WebSocketManager;

public class GameRequests {


    public static void requestLeaderboard() {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "txleaderboard");
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void requestHistory(int page, String token) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "txhistory");
            packet.put("token", token);
            // The page goes out as a JSON number.
            packet.put("page", page);
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void sendChatMessage(String message) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "txchatmsg");
            packet.put("content", message);
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception ignored) {
        }
    }


    public static void placeBet(String token, ChipConfig.BetSide side, long amount) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("token", token);
            packet.put("id", "txbet");
            // The side is sent as its getType value.
            packet.put("type", side.getType());
            packet.put("amount", amount);
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void requestJackpotHistory(String tableId, boolean forward) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "txJackpotHistory");
            // An empty table id sends the bare request with no table or action; otherwise the
            // action is "next" when forward is true and "prev" when it is false. A null table id
            // throws inside the try, so nothing is sent.
            if (!tableId.equalsIgnoreCase("")) {
                packet.put("tableid", tableId);
                packet.put("action", tableId.equals("") ? "" : ( forward ? "next" : "prev"));
            }
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception ignored) {
        }
    }


    public static void requestTableDetail(String tableId, boolean isForward, int pageNumber) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "txTableDetail");
            packet.put("tableid", tableId);
            // The boolean chooses the side: true asks for "tai", false for "xiu".
            packet.put("type", isForward ? "tai" : "xiu");
            packet.put("page", pageNumber);
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void joinChat() {
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", "jointxchat");
            // The token is the manager's pending channel, not one passed by the caller.
            packet.put("token", WebSocketManager.getInstance().getPendingChannel());
            WebSocketManager.getInstance().sendMessage(packet.toString());
        } catch (Exception ignored) {
        }
    }
}
