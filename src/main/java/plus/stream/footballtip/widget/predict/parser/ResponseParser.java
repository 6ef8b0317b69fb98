/*
 * Turns JSON bodies from the prediction endpoints into model objects and delivers them through
 * EventLogger.onParsed, with one string tag per endpoint. parseMatch is the shared converter from
 * one match object to a Match, used by the list and detail parsers. Fields read with opt* fall
 * back to empty strings or zero when missing. Four of the six parsers still call the listener
 * after a caught parse error, passing whatever was collected so far; the detail and prediction
 * parsers do not.
 */
package plus.stream.footballtip.widget.predict.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.config.BuildFlags;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.widget.predict.model.League;
import plus.stream.footballtip.widget.predict.model.Match;
import plus.stream.footballtip.widget.predict.model.PredictLog;
import plus.stream.footballtip.widget.predict.model.RankedUser;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class ResponseParser {
    /**
     * home_team and away_team must be objects: optJSONObject returns null for a missing key, and
     * the next optString call would then throw NullPointerException. predict_log is optional;
     * without it winner and myPredict stay null, and with it they hold its strings. Home maps to
     * the teamA fields and away to the teamB fields.
     */
    private static Match parseMatch(JSONObject match) {
        String matchId = match.optString("match_id");
        String matchTime = match.optString("match_time");
        String matchDate = match.optString("match_date");
        int matchStatus = match.optInt("match_status");

        String leagueName = match.optString("league_name");
        String matchRound = match.optString("match_round");

        JSONObject objHomeTeam = match.optJSONObject("home_team");
        String homeName = objHomeTeam.optString("name");
        String homeFlag = objHomeTeam.optString("flag");
        int homeScore = objHomeTeam.optInt("score");
        int homeTeamUserPredict = objHomeTeam.optInt("user_predict");
        int homeTeamRatio = objHomeTeam.optInt("ratio");
        String homeTeamOdds = objHomeTeam.optString("odds");

        JSONObject objAwayTeam = match.optJSONObject("away_team");
        String awayName = objAwayTeam.optString("name");
        String awayFlag = objAwayTeam.optString("flag");
        int awayScore = objAwayTeam.optInt("score");
        int awayTeamUserPredict = objAwayTeam.optInt("user_predict");
        int awayTeamRatio = objAwayTeam.optInt("ratio");
        String awayTeamOdds = objAwayTeam.optString("odds");

        JSONObject objPredictLog = match.optJSONObject("predict_log");
        String predictTeam = null;
        String predictScore = null;
        if(objPredictLog != null) {
            predictTeam = objPredictLog.optString("predict_team");
            predictScore = objPredictLog.optString("predict_score");
        }

        // A missing predict_status gives 0, the same value match_status gets when it is absent.
        int predictStatus = match.optInt("predict_status", 0);

        Match item = new Match();
        item.matchId = matchId;
        item.time = matchTime;
        item.date = matchDate;
        item.status = matchStatus;

        item.leagueName = leagueName;
        item.round = matchRound;

        item.teamAName = homeName;
        item.teamALogo = homeFlag;
        item.homeScore = homeScore;
        item.homeUserPredict = homeTeamUserPredict;
        item.homeRatio = homeTeamRatio;
        item.teamAOdd = homeTeamOdds;

        item.teamBName = awayName;
        item.teamBLogo = awayFlag;
        item.awayScore = awayScore;
        item.awayUserPredict = awayTeamUserPredict;
        item.awayRatio = awayTeamRatio;
        item.teamBOdd = awayTeamOdds;

        item.winner = predictTeam;
        item.myPredict = predictScore;

        item.predictStatus = predictStatus;

        return item;
    }

    /**
     * Prints only when BuildFlags.debug is set; the ranking and user-list parsers use it, while
     * the other parsers print unconditionally.
     */
    static void logError(Exception e) {
        if(BuildFlags.debug) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one flat list where each League is followed by its Match items; for example, [{league
     * A, list_match [m1, m2]}, {league B}] yields [League A, m1, m2, League B]. The listener
     * receives the list as its single argument even after a JSONException, so a bad body gives an
     * empty or partial list.
     */
    public static void parseMatchList(EventLogger listener, String responseBody) {
        ArrayList<Object> data = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(responseBody);
            int status = root.optInt("status");

            JSONArray dataArray = root.optJSONArray("data");
            if (dataArray == null) {
                //no data
            } else {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject objLeague = dataArray.getJSONObject(i);

                    String leagueId = objLeague.optString("league_id");
                    // getString, unlike the opt reads, throws on a missing league_name and ends
                    // the whole parse; leagues added before that stay in data.
                    String leagueName = objLeague.getString("league_name");
                    data.add(new League(leagueId, leagueName));

                    JSONArray matches = objLeague.optJSONArray("list_match");

                    // A league without list_match still appears as a header with no rows after it.
                    if(matches == null) {
                        continue;
                    }

                    for(int k = 0; k < matches.length(); k++) {
                        Match item = parseMatch(matches.getJSONObject(k));

                        if(item != null) {
                            data.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onParsed("match_list", data);
        }
    }

    /**
     * When status is absent, not a number, or is itself -1, this returns without calling the
     * listener. Any exception, including a missing data object reaching parseMatch, is printed and
     * swallowed without a callback.
     */
    public static void parseMatchDetail(EventLogger listener, String rsp) {
        try {
            JSONObject root = new JSONObject(rsp);
            int status = root.optInt("status", -1);

            if (status == -1) {
                return;
            }

            JSONObject objMatch = root.optJSONObject("data");
            Match match = parseMatch(objMatch);

            if (listener != null) {
                listener.onParsed("match_predict_detail", match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the status (-1 when absent) and msg (empty when absent) as two separate arguments
     * after the tag. A body that is not valid JSON reaches no listener call.
     */
    public static void parsePrediction(EventLogger listener, String rsp) {
        int status;
        String msg;

        try {
            JSONObject root = new JSONObject(rsp);
            status = root.optInt("status", -1);
            msg = root.optString("msg", "");

            if (listener != null) {
                listener.onParsed("match_predict", status, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the history into a list where each league name, as a plain String rather than a
     * League, is followed by its PredictLog items. On success onParsed gets the list, total_point
     * as a String and is_follow as an int. After a JSONException it gets only the list, so
     * handlers must check the argument count.
     */
    public static void parsePredictHistory(EventLogger listener, String responseBody) {
        ArrayList<Object> data = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(responseBody);
            int status = root.optInt("status", 0);

            JSONArray dataArray = root.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject objMatchList = dataArray.getJSONObject(i);

                    String leagueId = objMatchList.optString("league_id");
                    String leagueName = objMatchList.optString("league_name");
                    JSONArray listMatch = objMatchList.optJSONArray("match_detail");

                    data.add(leagueName);

                    if (listMatch == null) {
                        continue;
                    }

                    // Every log must have home_team, away_team and predict objects, or this
                    // throws outside the catch.
                    for (int k = 0; k < listMatch.length(); k++) {
                        JSONObject objLog = listMatch.optJSONObject(k);

                        PredictLog item = new PredictLog();
                        item.logId = objLog.optString("log_id");
                        item.matchId = objLog.optString("match_id");
                        int processed = objLog.optInt("processed");

                        JSONObject objHomeTeam = objLog.optJSONObject("home_team");
                        item.homeName = objHomeTeam.optString("name");
                        item.homeFlag = objHomeTeam.optString("flag");
                        // Missing scores become -1 here, not 0 as in parseMatch, which sets a
                        // missing score apart from a real 0.
                        item.homeScore = objHomeTeam.optInt("score", -1);

                        JSONObject objAwayTeam = objLog.optJSONObject("away_team");
                        item.awayName = objAwayTeam.optString("name");
                        item.awayFlag = objAwayTeam.optString("flag");
                        item.awayScore = objAwayTeam.optInt("score", -1);

                        JSONObject objPredict = objLog.optJSONObject("predict");
                        // PredictLog.hasPredictTeam and hasPredictScore test these two strings.
                        item.predictTeam = objPredict.optString("predict_team_win");
                        item.predictScore = objPredict.optString("predict_score");
                        item.teamStatus = objPredict.optString("predict_team_win_status");
                        item.scoreStatus = objPredict.optString("predict_score_status");
                        item.teamPoint = objPredict.optInt("predict_team_win_point");
                        item.scorePoint = objPredict.optInt("predict_score_point");

                        data.add(item);
                    }
                }
            }

            JSONObject objUser = root.optJSONObject("user_info");
            // user_info is optional; without it totalPoint is "" and following is 0.
            String totalPoint = objUser != null ? objUser.optString("total_point") : "";
            int following = objUser != null ? objUser.optInt("is_follow") : 0;

            if (listener != null) {
                listener.onParsed("predict_history", data, totalPoint, following);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onParsed("predict_history", data);
            }
        }
    }

    /**
     * Maps each data entry to a RankedUser, with "top" becoming rank. Every Exception is caught
     * and logged only in debug builds, so a non-null listener always gets a list. A null entry in
     * the array makes obj.optString throw and cuts the list short there.
     */
    public static void parseRanking(EventLogger listener, String responseBody) {
        List<RankedUser> myList = new ArrayList();

        try {
            JSONObject root = new JSONObject(responseBody);
            JSONArray lists = root.optJSONArray("data");

            if (lists != null) {
                for (int i = 0; i < lists.length(); ++i) {
                    JSONObject obj = lists.optJSONObject(i);

                    RankedUser item = new RankedUser();
                    item.userId = obj.optString("user_id");
                    item.totalPoint = obj.optInt("total_point");
                    item.displayName = obj.optString("displayname");
                    item.avatarUrl = obj.optString("avatar");
                    item.rank = obj.optInt("top");

                    myList.add(item);
                }
            }
        } catch (Exception e) {
            logError(e);
        }

        if (listener != null) {
            listener.onParsed("predict_ranking", myList);
        }
    }

    /**
     * Follows the same pattern as parseRanking but yields plain TipItems with a follow flag,
     * tagged "list_user_predict".
     */
    public static void parseUserList(EventLogger listener, String responseBody) {
        List<TipItem> myList = new ArrayList();

        try {
            JSONObject root = new JSONObject(responseBody);
            JSONArray lists = root.optJSONArray("data");

            if (lists != null) {
                for (int i = 0; i < lists.length(); ++i) {
                    JSONObject obj = lists.optJSONObject(i);

                    TipItem item = new TipItem();
                    item.userId = obj.optString("user_id");
                    item.displayName = obj.optString("displayname");
                    item.avatarUrl = obj.optString("avatar");
                    // canFollow is true when is_follow is 0 or missing.
                    item.canFollow = obj.optInt("is_follow") == 0;

                    myList.add(item);
                }
            }
        } catch (Exception e) {
            logError(e);
        }

        if (listener != null) {
            listener.onParsed("list_user_predict", myList);
        }
    }
}
