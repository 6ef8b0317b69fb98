/*
 * Turns JSON text messages from the dice game into model objects. Every parse method except
 * parseId reads the top-level "id" as a request id, builds a model such as DiceTable, Bet, a list
 * of DiceRoll or a User, and passes it with that id to eventLogger.onParsed. A null logger means
 * the text is parsed and the result dropped. The methods share no state and can be called in any
 * order. A failing parse prints the stack trace and delivers nothing, except in parseRoundHistory,
 * which hides the error and still delivers.
 */
package plus.stream.footballtip.widget.dice.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.dice.d.Bet;
import plus.stream.footballtip.widget.dice.d.DiceRoll;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.Leaderboard;
import plus.stream.footballtip.widget.dice.d.TeamInfo;
import plus.stream.footballtip.widget.dice.d.Timestamped;
import plus.stream.footballtip.widget.dice.d.Wager;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class DiceMessageParser {

    /**
     * Returns the "id" field, or an empty string when the text is not valid JSON or has no string
     * id, so callers get a value rather than an exception.
     */
    public static String parseId(String json)
    {
        try {
            JSONObject root = new JSONObject(json);
            return root.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a full DiceTable snapshot. "id" is the request id passed to the logger, while
     * "tableId" becomes the table's own id. The fields read with getInt and getJSONArray are
     * required, and any one missing aborts the whole parse.
     */
    public static void parseRoundState(EventLogger eventLogger, String json) {
        try {
            JSONObject root = new JSONObject(json);
            String reqId = "" + root.getString("id");
            String id = "" + root.getString("tableId");
            int time = root.getInt("timeLeft");
            int taiAmount = root.getInt("taiVolume");
            int xiuAmount = root.getInt("xiuVolume");
            int taiCount = root.getInt("countTai");
            int xiuCount = root.getInt("countXiu");

            JSONArray jsonArray = root.getJSONArray("legalBetAmount");
            List<Integer> legalAmounts = new ArrayList<>();

            // Copies the allowed bet amounts in the server's order, so the list keeps any
            // duplicates and its ordering.
            for (int i = 0; i < jsonArray.length(); i++) {
                int amount = jsonArray.getInt(i);
                legalAmounts.add(Integer.valueOf(amount));
            }

            List<ChipConfig.BetSide> roundHistory = new ArrayList<>();

            // round history
            JSONArray jsonRoundHistory = root.getJSONArray("roundHistory");

            for (int i = 0; i < jsonRoundHistory.length(); i++) {
                String historyItem = jsonRoundHistory.getString(i);
                // Any value other than "tai", compared without case, maps to XIU. For example
                // "TAI" gives TAI, while "xiu" or "" both give XIU.
                roundHistory.add(historyItem.equalsIgnoreCase("tai") ? ChipConfig.BetSide.TAI : ChipConfig.BetSide.XIU);
            }

            // round detail history
            JSONArray jsonArrayDetail;
            List<int[]> roundDetailHistory = new ArrayList<>();

            // The key's presence is tested by a substring search on the raw text, so a message
            // without it gets an empty detail list instead of failing.
            if (json.contains("roundDetailHistory")) {
                jsonArrayDetail = root.getJSONArray("roundDetailHistory");

                for (int i = 0; i < jsonArrayDetail.length(); i++) {
                    int[] historyItem = new int[4];
                    JSONArray jsonHistoryItem = jsonArrayDetail.getJSONArray(i);

                    // An entry that does not have exactly four numbers is still added, as
                    // {0,0,0,0}. For example [[1,2,3,6],[4,5]] yields {1,2,3,6} and {0,0,0,0}, so
                    // the list stays the same length as the JSON array.
                    if (jsonHistoryItem.length() == 4) {
                        historyItem[0] = jsonHistoryItem.getInt(0);
                        historyItem[1] = jsonHistoryItem.getInt(1);
                        historyItem[2] = jsonHistoryItem.getInt(2);
                        historyItem[3] = jsonHistoryItem.getInt(3);
                    }

                    roundDetailHistory.add(historyItem);
                }

            }

            // optLong makes a missing jackpot value 0 instead of an error.
            long jackpotValue = root.optLong("jackpotValue");

            DiceTable diceTable = new DiceTable(
                    id,
                    time,
                    taiAmount,
                    xiuAmount,
                    taiCount,
                    xiuCount,
                    legalAmounts,
                    roundHistory,
                    roundDetailHistory,
                    jackpotValue
            );

            if (eventLogger != null)
                eventLogger.onParsed(reqId, diceTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a volume-only update with the four-argument DiceTable constructor; table id, timer
     * and histories are not part of this message.
     */
    public static void parseVolumes(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            int taiVolume = jSONObject.getInt("taiVolume");
            int xiuVolume = jSONObject.getInt("xiuVolume");
            int taiCount = jSONObject.getInt("countTai");
            int xiuCount = jSONObject.getInt("countXiu");

            DiceTable diceTable = new DiceTable(
                    taiVolume,
                    xiuVolume,
                    taiCount,
                    xiuCount
            );

            if (eventLogger != null)
                eventLogger.onParsed(reqId, diceTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The side is TAI only when "type" equals BetSide.TAI's value, ignoring case; every other type
     * becomes XIU. The "token" field is what gets stored as the bet's username.
     */
    public static void parseBet(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            String username = "" + jSONObject.getString("token");
            String betType = "" + jSONObject.getString("type");
            long amount = jSONObject.getLong("amount");

            Bet bet = new Bet(
                    username,
                    betType.equalsIgnoreCase(ChipConfig.BetSide.TAI.getValue()) ? ChipConfig.BetSide.TAI : ChipConfig.BetSide.XIU,
                    amount);

            if (eventLogger != null )
                eventLogger.onParsed(reqId, bet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseDice(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");

            // Only the first three elements are read; extra ones are ignored, and an array with
            // fewer than three throws, so nothing is delivered.
            JSONArray dices = jSONObject.getJSONArray("dices");
            int dice1 = dices.getInt(0);
            int dice2 = dices.getInt(1);
            int dice3 = dices.getInt(2);

            // the three dice are passed as a single int[] argument
            if (eventLogger != null )
                eventLogger.onParsed(reqId, new Object[]{new int[]{dice1, dice2, dice3}});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseBetValues(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);

            String reqId = "" + jSONObject.getString("id");
            // Presence is checked by a substring search on the raw text, and a missing side
            // defaults to 0. For example {"id":"a","taiValue":500} delivers {500, 0}, always in
            // the order tai then xiu.
            long taiValue = json.contains("taiValue") ? jSONObject.getLong("taiValue") : 0;
            long xiuValue = json.contains("xiuValue") ? jSONObject.getLong("xiuValue") : 0;

            if (eventLogger != null)
                eventLogger.onParsed(reqId, new long[]{taiValue, xiuValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers the "msg" string as it is; both "id" and "msg" are required.
     */
    public static void parseMessage(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            String message = jSONObject.getString("msg");

            if (eventLogger != null)
                eventLogger.onParsed(reqId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The win value is boxed to Long before it is handed to onParsed.
     */
    public static void parseWinValue(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            long winValue = jSONObject.getLong("winValue");

            if (eventLogger != null)
                eventLogger.onParsed(reqId, Long.valueOf(winValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers the "balance" field as a boxed Long under the request id.
     */
    public static void parseBalance(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            long amount = jSONObject.getLong("balance");

            if (eventLogger != null)
                eventLogger.onParsed(reqId, Long.valueOf(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one DiceRoll for each entry of "data", in order. The per-entry fields read with
     * getString and getLong are required, so one incomplete entry aborts the whole list and
     * nothing is delivered.
     */
    public static void parseBetHistory(EventLogger eventLogger, String json) {
        try {
            List<DiceRoll> rolls = new ArrayList<>();

            JSONObject def = new JSONObject(json);
            String id = "" + def.getString("id");
            JSONArray jSONArray = def.getJSONArray("data");

            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);

                String transId = jSONObject.getString("id");
                String sessionId = jSONObject.getString("tableid");
                String type = jSONObject.getString("type");
                long amountBet = jSONObject.getLong("amount");
                long amountReturn = jSONObject.getLong("amount_return");
                long amountWin = jSONObject.getLong("amount_win");
                String date = jSONObject.getString("date_create");

                List<Integer> dices = new ArrayList<>();

                // A missing or malformed "table_result" is caught here so that one entry does not
                // abort the list; the dice then get three zeros. If the failure comes after some
                // values were read, the zeros are appended after those values.
                try {
                    JSONArray diceArray = jSONObject.getJSONArray("table_result");

                    for (int j = 0; j < diceArray.length(); j++) {
                        dices.add(diceArray.getInt(j));
                    }
                } catch (Exception e) {
                    dices.add(Integer.valueOf(0));
                    dices.add(Integer.valueOf(0));
                    dices.add(Integer.valueOf(0));
                }

                DiceRoll diceRoll = new DiceRoll();
                diceRoll.id = transId;
                diceRoll.tableId = sessionId;
                diceRoll.side = type.equalsIgnoreCase("tai") ? ChipConfig.BetSide.TAI : ChipConfig.BetSide.XIU;
                diceRoll.amount = amountBet;
                diceRoll.amountReturn = amountReturn;
                diceRoll.amountWin = amountWin;
                diceRoll.dateCreated = date;
                // The dice list is copied into a fresh ArrayList for each roll, so later changes
                // to the local list do not reach the roll.
                diceRoll.dice = new ArrayList<>(dices);

                rolls.add(diceRoll);
            }

            if (eventLogger != null)
                eventLogger.onParsed(id, rolls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field in an entry is read with opt methods, so a missing field becomes "" or 0 instead
     * of dropping the player; only "id" and "data" at the top level are required.
     */
    public static void parseTopPlayers(EventLogger eventLogger, String json) {
        try {
            List<Timestamped> players = new ArrayList<>();

            JSONObject main = new JSONObject(json);
            String id = "" + main.getString("id");
            JSONArray dataArray = main.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                String username = jsonObject.optString("userid");
                String displayName = jsonObject.optString("displayname");
                long winAmount = jsonObject.optLong("amount_win");
                String avatar = jsonObject.optString("avatar");

                Timestamped timestamped = new Timestamped();
                timestamped.userId = username;
                timestamped.displayName = displayName;
                // winAmount receives the amount_win value.
                timestamped.winAmount = winAmount;
                timestamped.avatarUrl = avatar;
                // The VIP flags are true only when the field's string form is exactly "1"; a
                // missing field falls back to "0", which gives false.
                timestamped.isVip = jsonObject.optString("isvip", "0").equals("1");
                timestamped.isSuperVip = jsonObject.optString("isSuperVip", "0").equals("1");

                players.add(timestamped);
            }

            if (eventLogger != null)
                eventLogger.onParsed(id, players);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "data.status" other than 200 returns early without calling the logger, and a missing
     * status throws and is caught. Within "data.user", every field is optional and becomes "" when
     * absent.
     */
    public static void parseUserInfo(EventLogger eventLogger, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = "" + jsonObject.getString("id");
            JSONObject dataObject = jsonObject.getJSONObject("data");

            if (dataObject.getInt("status") != 200) return;

            JSONObject userObject = dataObject.getJSONObject("user");

            User user = new User();
            user.setUserId(userObject.optString("id"));
            user.setUsername(userObject.optString("username"));
            user.setDisplayName(userObject.optString("displayname"));
            user.setThoc(userObject.optString("thoc"));
            user.setAvatar(userObject.optString("avatar"));
            user.setCover(userObject.optString("cover"));
            user.setMobile(userObject.optString("mobile"));
            user.setBirthday(userObject.optString("birthday"));
            user.setGender(userObject.optString("gender"));
            user.setEmail(userObject.optString("email"));
            user.setVip(userObject.optString("vip"));
            user.setSuperVip(userObject.optString("supervip"));
            user.setLastLogin(userObject.optString("last_login"));
            user.setLongLiveToken(userObject.optString("longlivetoken"));

            if (eventLogger != null)
                eventLogger.onParsed(id, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, the id and the leaderboard are set up before the try block and
     * errors are swallowed silently. The logger is therefore called even after a failure, with
     * whatever was parsed so far: the id may still be "" and the bets list may be partial or
     * empty.
     */
    public static void parseRoundHistory(EventLogger eventLogger, String json) {
        String id = "";
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.bets = new ArrayList<>();
        try {
            JSONObject jSONObject = new JSONObject(json);
            id = "" + jSONObject.getString("id");
            leaderboard.tableId = jSONObject.optString("tableid");
            leaderboard.type = jSONObject.optString("type");
            // When a key is missing, optDouble returns NaN rather than 0, so the totals and
            // per-bet amounts can be NaN.
            leaderboard.totalReturn = jSONObject.optDouble("total_return");
            leaderboard.totalBet = jSONObject.optDouble("total_amount");
            JSONArray jSONArray = jSONObject.getJSONArray("data");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jsonObject = jSONArray.getJSONObject(i);
                Leaderboard.Ranking ranking = new Leaderboard.Ranking();
                ranking.time = jsonObject.optString("time");
                ranking.betId = jsonObject.optString("id");
                ranking.userId = jsonObject.optString("userid");
                ranking.displayName = jsonObject.optString("displayname");
                ranking.avatarUrl = jsonObject.optString("avatar");
                // equalsIgnoreCase("1") makes the flag true only for the value 1; a missing field
                // gives "" and therefore false.
                ranking.isVip = jsonObject.optString("isvip").equalsIgnoreCase("1");
                ranking.isSuperVip = jsonObject.optString("isSuperVip").equalsIgnoreCase("1");
                ranking.amountReturn = jsonObject.optDouble("amount_return");
                ranking.amount = jsonObject.optDouble("amount");
                leaderboard.bets.add(ranking);
            }
        } catch (Exception e) {

        }

        if (eventLogger != null)
            eventLogger.onParsed(id, leaderboard);
    }

    /**
     * The chat fields are optional. Unlike the leaderboard parsers, the VIP flags here come from
     * optBoolean, so they are true for a JSON true or the string "true", and false by default.
     */
    public static void parseChatMessage(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");

            TeamInfo message = new TeamInfo();

            message.userId = jSONObject.optString("senderid");
            message.displayName = jSONObject.optString("sender");
            message.avatarUrl = jSONObject.optString("avatar");
            message.content = jSONObject.optString("content");
            message.isVip = jSONObject.optBoolean("vip", false);
            message.isSuperVip = jSONObject.optBoolean("isSuperVip", false);
            message.time = jSONObject.optString("time");

            if (eventLogger != null )
                eventLogger.onParsed(reqId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers {total, mine} in that order; either one defaults to 0 when absent.
     */
    public static void parseJackpotTotals(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);

            String reqId = "" + jSONObject.getString("id");
            long totalJackpot = jSONObject.optLong("total");
            long totalBet = jSONObject.optLong("mine");

            if (eventLogger != null )
                eventLogger.onParsed(reqId, new long[]{totalJackpot, totalBet});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the winner list and the table fields are optional. A missing "data" array gives an
     * empty list and a total of 0.
     */
    public static void parseJackpotWinners(EventLogger eventLogger, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String reqId = "" + jSONObject.getString("id");
            String tableId = jSONObject.optString("tableId");
            String time = jSONObject.optString("time");
            String type = jSONObject.optString("type");
            long totalValue = 0;

            JSONArray wagerList = jSONObject.optJSONArray("data");

            List<Wager> data = new ArrayList<>();

            if (wagerList != null) {

                for (int i = 0; i < wagerList.length(); i++) {
                    JSONObject wagerObject = wagerList.optJSONObject(i);
                    Wager wager = new Wager();
                    wager.type = wagerObject.optString("type");
                    wager.jackpotAmount = wagerObject.optLong("receive_jackpot");
                    wager.displayName = wagerObject.optString("displayname");
                    wager.avatarUrl = wagerObject.optString("avatar");
                    wager.isVip = wagerObject.optInt("isvip") == 1;
                    wager.isSuperVip = wagerObject.optInt("isSuperVip") == 1;
                    data.add(wager);

                    // The total is the sum of each winner's "receive_jackpot". For example, 100
                    // and 250 give 350, which is delivered together with the list.
                    totalValue += wager.jackpotAmount;
                }

            }

            if (eventLogger != null)
                eventLogger.onParsed(reqId, tableId, time, type, totalValue, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
