/*
 * Builds JSON requests and sends them as text over the shared WebSocketManager instance. Most
 * senders put "path", "value" and "source" into a body and pass it to sendMessage, which stamps a
 * client time and wraps the body under "data" beside a fixed "id". sendJoinRoom instead sends a
 * flat message carrying the token. Each sender catches its own exceptions, and logError prints
 * them only in debug builds.
 */
package plus.stream.footballtip.widget.soccer.data;

import java.util.Date;

import org.json.JSONObject;

import com.app.config.BuildFlags;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Logger;

public class SoccerMessageSender {

	public static void sendLiveRequest() {
		try {
			JSONObject body = new JSONObject();
			body.put("path", "live");
			body.put("source", "gfb");
			body.put("version", 3);
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	static void logError(Exception e) {
		if (BuildFlags.debug) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds "clientTime" only when data is a JSONObject, writing into the caller's object; any
	 * other value is wrapped unchanged. Non-JSONObject data is still sent, just without a
	 * timestamp.
	 */
	static void sendMessage(Object data) {
		try {
			JSONObject message = new JSONObject();
			message.put("id", "bongdamsg");
			if (data instanceof JSONObject) {
				((JSONObject) data).put("clientTime", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss z"));
			}
			message.put("data", data);
			WebSocketManager.getInstance().sendMessage(message.toString());
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * Sent directly without the sendMessage wrapper, so it has no "data" envelope and no
	 * clientTime; the token is also written to the log.
	 */
	public static void sendJoinRoom(String token) {
		try {
			JSONObject message = new JSONObject();
			message.put("id", "joinbongdaroom");
			message.put("token", token);
			message.put("source", "gfb");
			WebSocketManager.getInstance().sendMessage(message.toString());
			Logger.log("bongda_send_join", token);
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * A null or empty id sends nothing. Note that value goes under "tab" while id goes under
	 * "value".
	 */
	public static void sendMatchDetail(String id, String value) {
		try {
			if (id == null || id.length() <= 0) {
				return;
			}
			JSONObject body = new JSONObject();
			body.put("path", "match_detail");
			body.put("tab", value);
			body.put("value", id);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * A null day sends nothing; otherwise the request carries the date as "yyyy-MM-dd" text with
	 * version 3.
	 */
	public static void sendMainDate(Date day) {
		if (day == null) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("path", "main");
			body.put("value", DateUtils.formatDate(day, "yyyy-MM-dd"));
			body.put("version", 3);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * A null or empty matchId sends nothing; the other single-value senders below have no such
	 * guard.
	 */
	public static void sendMatch(String matchId) {
		try {
			if (matchId == null || matchId.length() <= 0) {
				return;
			}
			JSONObject body = new JSONObject();
			body.put("path", "match");
			body.put("value", matchId);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	public static void sendBuyTip(String matchId, String leagueID) {
		try {
			JSONObject body = new JSONObject();
			body.put("path", "buyTip");
			body.put("value", matchId);
			body.put("leagueId", leagueID);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	public static void sendStanding(String standingId) {
		try {
			JSONObject body = new JSONObject();
			body.put("path", "standing");
			body.put("value", standingId);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	public static void sendDetail(String standingId) {
		try {
			JSONObject body = new JSONObject();
			body.put("path", "detail");
			body.put("value", standingId);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}

	public static void sendFavourite(String matchId) {
		try {
			JSONObject body = new JSONObject();
			body.put("path", "favourite");
			body.put("value", matchId);
			body.put("source", "gfb");
			sendMessage(body);
		} catch (Exception e) {
			logError(e);
		}
	}
}
