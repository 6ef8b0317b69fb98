/*
 * Sends the lucky wheel's three client requests over the shared WebSocketManager connection, each
 * as a JSON object that carries only an id. The server's replies are matched by id in
 * WheelShare.isWheelMessage. Any exception while building or sending is ignored.
 */
package plus.stream.footballtip.widget.luckywheel.message;

import org.json.JSONObject;

import plus.stream.footballtip.network.WebSocketManager;

/**
 * Request builder for PielView
 */

public class WheelRequests {
    /**
     * check current wheel data
     */
    public static void sendInit() {
        try {
            JSONObject getStatus = new JSONObject();
            getStatus.put("id", "vongquay_init");

            WebSocketManager.getInstance().sendMessage(getStatus.toString());
        } catch (Exception e) {

        }
    }

    /**
     * add spin by sharing
     */
    public static void sendAddFreeSpin() {
        try {
            JSONObject getStatus = new JSONObject();
            // WheelShare.shareLink sends this only after a share returns a non-empty post id.
            getStatus.put("id", "vongquay_addFreeSpin");

            WebSocketManager.getInstance().sendMessage(getStatus.toString());
        } catch (Exception e) {

        }
    }

    /**
     * request spin
     */
    public static void sendSpin() {
        try {
            JSONObject getStatus = new JSONObject();
            getStatus.put("id", "vongquay_spin");

            WebSocketManager.getInstance().sendMessage(getStatus.toString());

        } catch (Exception e) {

        }
    }
}
