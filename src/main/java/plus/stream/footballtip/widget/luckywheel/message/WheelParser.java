/*
 * Turns JSON text from the wheel's socket messages into plain values and passes them to an
 * EventLogger through the onParsed overload that fits each message type. Each method reads the
 * top-level id through parseId and prints any exception instead of rethrowing it.
 */
package plus.stream.footballtip.widget.luckywheel.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plus.stream.footballtip.widget.luckywheel.item.WheelItem;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Parser for PielView
 */

public class WheelParser {
    /**
     * Returns the id field, "" when the field is absent, and also "" when the text is not a JSON
     * object.
     */
    public static String parseId(String res) {
        try {
            JSONObject jObject = new JSONObject(res);
            return jObject.optString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the wheel items and settings from an init response and passes them to
     * handler.onParsed. Any parse failure is logged and the handler is not called.
     */
    public static void parseInit(String res, EventLogger handler) {
        try {
            List<WheelItem> items = new ArrayList<>();
            JSONObject jObject = new JSONObject(res);
            String id = parseId(res);

            // A missing items array gives null here, and the length call then throws into the
            // catch.
            JSONArray itemsJson = jObject.optJSONArray("items");
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject jo = itemsJson.getJSONObject(i);

                // Only name, order, id and icon URL are filled, and missing keys give "" or 0.
                // sliceColor and index keep their default of 0.
                WheelItem item = new WheelItem();
                item.name = jo.optString("name");
                item.orderNum = jo.optInt("order_num");
                item.itemId = jo.optInt("id");
                item.iconUrl = jo.optString("icon");

                items.add(item);

            }

            // Missing numbers default to 0 and a missing link to "".
            int spinRound = jObject.optInt("spin_round");
            int spinTime = jObject.optInt("spin_time");
            int freeSpin = jObject.optInt("free_spin");
            int spinCost = jObject.optInt("spin_cost");
            String shareLink = jObject.optString("link_share");
            handler.onParsed(id, items, spinRound, spinTime, freeSpin, spinCost, shareLink);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseSpin(String res, EventLogger handler) {
        try {
            JSONObject jObject = new JSONObject(res);
            String id = parseId(res);

            // status is read from the top level and the other values from data. Without a data
            // object the next read throws, and no callback is made.
            JSONObject dataJson = jObject.optJSONObject("data");
            int status = jObject.optInt("status", 0);
            int itemId = dataJson.optInt("item_id", 0);
            String msg = dataJson.optString("msg", "");
            int freeSpin = dataJson.optInt("free_spin", 0);
            String spinType = dataJson.optString("spin_type");
            handler.onParsed(id, status, itemId, freeSpin, msg, spinType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseFreeSpin(String res, EventLogger handler) {
        try {
            JSONObject jObject = new JSONObject(res);
            String id = parseId(res);
            // This message uses the camelCase key freeSpin, while the init response uses
            // free_spin.
            int freeSpin = jObject.optInt("freeSpin", 0);
            handler.onParsed(id, freeSpin);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseFreeSpinMessage(String res, EventLogger handler) {
        try {
            JSONObject jObject = new JSONObject(res);
            String id = parseId(res);
            int freeSpin = jObject.optInt("freeSpin", 0);
            String msg = jObject.optString("msg");
            handler.onParsed(id, freeSpin, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
