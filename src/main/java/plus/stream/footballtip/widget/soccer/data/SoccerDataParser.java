/*
 * Converts JSON text messages into soccer model objects and hands each result to an EventLogger
 * through its onParsed overloads. Each public parse method opens the top-level "data" object and
 * builds models from it. The event type is usually the "path" value read by parsePath; summary,
 * statistics and head-to-head use fixed labels. parseMatch and parseStandingRow are shared row
 * converters, reused by the fixture, league, round, detail and summary parsers. Every parse method
 * catches its own exceptions; most still fire the callback with whatever was collected, while
 * parseMatchResult, parseMatchDetail and parseSummary call it only from inside the try.
 */
package plus.stream.footballtip.widget.soccer.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.config.BuildFlags;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.soccer.model.FixtureList;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.MatchGroup;
import plus.stream.footballtip.widget.soccer.model.MatchResult;
import plus.stream.footballtip.widget.soccer.model.NewsItem;
import plus.stream.footballtip.widget.soccer.model.PercentStat;
import plus.stream.footballtip.widget.soccer.model.Report;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Holds no fields; every method is static and works only on its arguments, so calls share no state
 * and need no set-up order.
 */
public class SoccerDataParser {

    /**
     * Returns the top-level "id" value, or "" when the text is not valid JSON or the lookup
     * throws; the catch leaves the initial "" in place.
     */
    public static String parseId(String message) {
        String messageId = "";
        try {
            JSONObject responseData = new JSONObject(message);
            messageId = responseData.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageId;
    }

    /**
     * Builds a fresh MatchDetail from one match object, using opt* reads so missing keys give ""
     * or the stated default instead of throwing. A null matchObj makes the first optString throw,
     * and the catch turns that into a null return, which the callers check for and skip.
     */
    static MatchDetail parseMatch(JSONObject matchObj) {
        try {
            MatchDetail match = new MatchDetail();
            match.homeName = matchObj.optString("match_awayteam_name").trim();
            match.matchId = matchObj.optString("match_id").trim();
            match.leagueId = matchObj.optString("league_id").trim();
            // -1 marks a missing or non-numeric "favourite_status".
            match.favouriteStatus = matchObj.optInt("favourite_status", -1);
            match.homeHalfTimeScore = matchObj.optString("match_hometeam_halftime_score").trim();
            match.matchTime = matchObj.optString("match_time").trim();
            match.statusText = matchObj.optString("match_status").trim();
            match.awayHalfTimeScore = matchObj.optString("match_awayteam_halftime_score").trim();
            match.matchDate = matchObj.optString("match_date").trim();
            match.awayFinalScore = matchObj.optString("match_hometeam_score").trim();
            match.homeFinalScore = matchObj.optString("match_awayteam_score").trim();
            match.awayName = matchObj.optString("match_hometeam_name").trim();
            match.homeStanding = matchObj.optString("hometeam_standing").trim();
            match.awayStanding = matchObj.optString("awayteam_standing").trim();
            match.homeFlag = matchObj.optString("hometeam_flag").trim();
            match.awayFlag = matchObj.optString("awayteam_flag").trim();
            // awayStanding is assigned the same key twice; the second read gives the same value, so
            // removing either line alone changes nothing.
            match.awayStanding = matchObj.optString("awayteam_standing").trim();
            match.matchRound = matchObj.optString("match_round").trim();
            // Card counts fall back to 0 when the key is absent or not numeric.
            match.homeYellowCards = matchObj.optInt("home_yellowcard", 0);
            match.homeRedCards = matchObj.optInt("home_redcard", 0);
            match.homeYellowRedCards = matchObj.optInt("home_redyellowcard", 0);
            match.awayYellowCards = matchObj.optInt("away_yellowcard", 0);
            match.awayRedCards = matchObj.optInt("away_redcard", 0);
            match.awayYellowRedCards = matchObj.optInt("away_redyellowcard", 0);

            JSONArray odds = matchObj.optJSONArray("odds");
            // Ensures odds is an empty list even when the payload has no "odds" array; goals and
            // cards below are reset only when their arrays are present.
            if (match.odds == null) {
                match.odds = new ArrayList<>();
            } else {
                match.odds.clear();
            }

            if (odds != null) {
                for (int i = 0; i < odds.length(); i++) {
                    MatchDetail.Odds matchOdd = new MatchDetail.Odds();
                    JSONObject oddObj = odds.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so odds can be shorter than
                    // the payload array.
                    if (oddObj != null) {
                        matchOdd.type = oddObj.optString("type").trim();
                        matchOdd.line = oddObj.optString("k").trim();
                        matchOdd.homeOdds = oddObj.optString("team_1").trim();
                        matchOdd.awayOdds = oddObj.optString("team_2").trim();
                        match.odds.add(matchOdd);
                    }
                }
            }

            JSONObject tip = matchObj.optJSONObject("tip");
            // selection is filled only when "tip" is present; without it the field keeps the value
            // MatchDetail starts with.
            if (tip != null) {
                if (match.selection == null) {
                    match.selection = new MatchDetail.Selection();
                }
                match.selection.type = tip.optString("type").trim();
                match.selection.side = tip.optString("value").trim();
                match.selection.value = tip.optString("price").trim();
                match.selection.text = tip.optString("content_en").trim();
                // "isPayed" is read under that exact key and defaults to false when absent.
                match.selection.highlighted = tip.optBoolean("isPayed", false);
                match.selection.result = tip.optString("status", "").trim();
            }

            // convert goals
            JSONArray goals = matchObj.optJSONArray("goalscorer");
            if (goals != null) {
                if (match.goals == null) {
                    match.goals = new ArrayList<>();
                } else {
                    match.goals.clear();
                }
                for (int i = 0; i < goals.length(); i++) {
                    MatchDetail.Goal goal = new MatchDetail.Goal();
                    JSONObject goalObj = goals.optJSONObject(i);
                    if (goalObj != null) {
                        goal.minute = goalObj.optString("time");
                        // A goal is kept only when "time" is non-empty; optString gives "" for a
                        // missing key, so such entries are dropped. The value is not trimmed, so a
                        // time of " " still counts.
                        if (goal.minute != null && goal.minute.length() != 0) {
                            goal.player = goalObj.optString("score");
                            // The has() checks leave assist and team at their initial values,
                            // rather than "", when a key is absent.
                            if (goalObj.has("home_scorer")) {
                                goal.assist = goalObj.optString("home_scorer").trim();
                            }
                            if (goalObj.has("away_scorer")) {
                                goal.team = goalObj.optString("away_scorer").trim();
                            }
                            // optInt gives 0 when "type" is missing or not numeric.
                            goal.extraMinute = goalObj.optInt("type");
                            match.goals.add(goal);
                        }
                    }
                }
            }

            // convert cards
            JSONArray cards = matchObj.optJSONArray("cards");
            if (cards != null) {
                if (match.cards == null) {
                    match.cards = new ArrayList<>();
                } else {
                    match.cards.clear();
                }
                for (int i = 0; i < cards.length(); i++) {
                    MatchDetail.Card card = new MatchDetail.Card();
                    JSONObject cardObj = cards.optJSONObject(i);
                    if (cardObj != null) {
                        card.minute = cardObj.optString("time").trim();
                        // Unlike goals, the card time is trimmed before the check, so a
                        // whitespace-only time drops the card.
                        if (card.minute.length() != 0) {
                            if (cardObj.has("home_fault")) {
                                card.homePlayer = cardObj.optString("home_fault").trim();
                            }
                            if (cardObj.has("away_fault")) {
                                card.awayPlayer = cardObj.optString("away_fault").trim();
                            }
                            card.kind = cardObj.optString("card").trim();
                            match.cards.add(card);
                        }
                    }
                }
            }
            return match;
        } catch (Exception e) {
            // Any runtime failure while reading fields discards the partly built match and yields
            // null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stack traces are printed only when BuildFlags.debug is set; otherwise the exception is
     * silently dropped.
     */
    static void logError(Exception e) {
        if (BuildFlags.debug) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data.status and a data.data array of league objects, each with its own "matchs"
     * array. Builds one NewsItem per league into a LinkedHashMap keyed by league_id, so the
     * callback sees leagues in payload order.
     */
    public static void parseFixtures(EventLogger logger, String message) {
        String messageId = parseId(message);
        String eventType = parsePath(message);

        Map<String, NewsItem> newsItems = new LinkedHashMap<>();
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            // A missing status gives -1, so nothing is parsed and the callback receives an empty
            // collection. A missing "data" object throws here, and the catch has the same effect.
            int status = responseObj.optInt("status", -1);
            if (status == 0) {
                JSONArray arr = responseObj.optJSONArray("data");
                // If "matchs" is absent for the third league, matches.length() throws. The first
                // two leagues are already in the map and are still delivered.
                for (int i = 0; i < arr.length(); i++) {

                    NewsItem news = new NewsItem();
                    JSONObject objLegue = arr.optJSONObject(i);
                    news.countryId = objLegue.optString("country_id");
                    news.countryName = objLegue.optString("country_name");
                    news.flagUrl = objLegue.optString("flag");
                    news.leagueId = objLegue.optString("league_id");
                    news.leagueName = objLegue.optString("league_name");
                    news.onSeason = objLegue.optBoolean("onSeason");

                    JSONArray matches = objLegue.optJSONArray("matchs");
                    for (int j = 0; j < matches.length(); j++) {
                        JSONObject matchObj = matches.optJSONObject(j);
                        // The list is created before parseMatch runs, so a league with at least
                        // one entry always gets a list, even if every match fails. An empty
                        // "matchs" array leaves the list at its initial value.
                        if (news.matches == null) {
                            news.matches = new ArrayList<>();
                        }

                        MatchDetail match = parseMatch(matchObj);
                        if (news.matches == null) {
                            news.matches = new ArrayList<>();
                        }
                        if (match != null) {
                            news.matches.add(match);
                        }
                    }

                    // A repeated league_id replaces the earlier item but keeps that key's original
                    // position in the LinkedHashMap.
                    newsItems.put(news.leagueId, news);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (logger != null) {
            // Passes the map's live values() view rather than a copy.
            logger.onParsed(eventType, newsItems.values());
        }
    }

    /**
     * Returns data.path, "" when "path" is absent (optString), or "" when the message is not JSON
     * or has no "data" object (getJSONObject throws).
     */
    public static String parsePath(String message) {
        try {
            JSONObject responseObj = new JSONObject(message).getJSONObject("data");
            return responseObj.optString("path");

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Record and position fields are kept as trimmed strings, while goals for and against are ints
     * defaulting to 0. "overall_league_payed" is read under that exact key. A null row throws and
     * returns null.
     */
    static MatchResult parseStandingRow(JSONObject standingObj) {
        try {
            MatchResult standing = new MatchResult();
            standing.countryName = standingObj.optString("country_name").trim();
            standing.teamName = standingObj.optString("team_name").trim();
            standing.drawn = standingObj.optString("overall_league_D").trim();
            standing.played = standingObj.optString("overall_league_payed").trim();
            standing.lost = standingObj.optString("overall_league_L").trim();
            standing.goalsAgainst = standingObj.optInt("overall_league_GA");
            standing.position = standingObj.optString("overall_league_position").trim();
            standing.goalsFor = standingObj.optInt("overall_league_GF");
            standing.won = standingObj.optString("overall_league_W").trim();
            standing.points = standingObj.optString("overall_league_PTS").trim();

            return standing;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike parseFixtures, leagues and matches arrive as two flat arrays. All leagues are indexed
     * by league_id first, then each match is attached to its league through match.leagueId. Timing
     * marks are logged at entry and exit.
     */
    public static void parseLeaguesAndMatches(EventLogger logger, String message) {
        Logger.log("send_ms_parser_main", System.currentTimeMillis() + "");
        String messageId = parseId(message);
        String eventType = parsePath(message);
        Map<String, NewsItem> newsItems = new LinkedHashMap<>();
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            int status = responseObj.optInt("status", -1);
            if (status == 0) {
                JSONArray leagues = responseObj.optJSONArray("leagues");
                JSONArray matches = responseObj.optJSONArray("matchs");
                // A missing "leagues" array skips everything. If leagues exist but "matchs" is
                // missing, matches.length() throws and the catch delivers the leagues with no
                // matches.
                if (leagues != null) {
                    for (int i = 0; i < leagues.length(); i++) {
                        NewsItem news = new NewsItem();
                        JSONObject leagueObj = leagues.optJSONObject(i);
                        news.countryId = leagueObj.optString("country_id");
                        news.countryName = leagueObj.optString("country_name");
                        news.flagUrl = leagueObj.optString("flag");
                        news.leagueId = leagueObj.optString("league_id");
                        news.leagueName = leagueObj.optString("league_name");
                        newsItems.put(news.leagueId, news);
                    }
                    if (newsItems.size() > 0) {
                        for (int i = 0; i < matches.length(); i++) {
                            // optJSONObject yields null for non-object entries; parseMatch then
                            // returns null and the entry is skipped.
                            MatchDetail match = parseMatch(matches.optJSONObject(i));
                            if (match != null) {
                                // leagueId holds the match's "league_id" (see parseMatch), so it
                                // is the key for the owning league. Matches whose league is not
                                // listed are dropped.
                                NewsItem newsItem = newsItems.get(match.leagueId);
                                if (newsItem != null) {
                                    if (newsItem.matches == null) {
                                        newsItem.matches = new ArrayList<>();
                                    }
                                    newsItem.matches.add(match);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (logger != null) {
            // Wraps the values in a new ArrayList, so the receiver gets a list detached from the
            // map.
            logger.onParsed(eventType, new ArrayList<>(newsItems.values()));
        }
        // Sits after the catch, so the end mark is logged even when parsing failed.
        Logger.log("send_ms_parser_main_end", System.currentTimeMillis() + "");
    }

    /**
     * Turns one head-to-head entry into a Fixture; the score "2:1" becomes "2 - 1", and a missing
     * score becomes "".
     */
    private static FixtureList.Fixture parseHeadToHeadEntry(JSONObject fixCtx) {
        FixtureList.Fixture h2h = new FixtureList.Fixture();
        h2h.date = fixCtx.optString("time");
        h2h.homeTeam = fixCtx.optString("home");
        h2h.awayTeam = fixCtx.optString("away");
        h2h.score = fixCtx.optString("score", "").replace(":", " - ");
        return h2h;
    }

    /**
     * With data.type 0, data.data is a flat list of standing rows. Any other type makes it a list
     * of groups, each with "group_name" and its own "data" rows. The callback gets the type plus
     * whichever list matches it.
     */
    public static void parseStandingsTable(EventLogger logger, String message) {
        String eventType = parsePath(message);
        int type = 0;
        ArrayList<MatchResult> standings = null;
        ArrayList<MatchGroup> standingsGroup = null;
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            // If "data" is missing, the next call throws before this assignment takes effect, so
            // type stays 0, standings stays null, and onParsed receives (eventType, 0, null).
            type = responseObj.optInt("type", 0);
            JSONArray table = responseObj.optJSONArray("data");
            if (type == 0) {
                standings = new ArrayList<>();
                for (int i = 0; i < table.length(); i++) {
                    // getJSONObject throws on a non-object entry, ending the loop; rows added
                    // before it remain in standings and are delivered.
                    JSONObject objTotal = table.getJSONObject(i);
                    MatchResult total = parseStandingRow(objTotal);
                    if (total != null) {
                        standings.add(total);
                    }
                }
            } else {
                standingsGroup = new ArrayList<>();
                for (int i = 0; i < table.length(); i++) {
                    MatchGroup group = new MatchGroup();
                    JSONObject groupObj = table.getJSONObject(i);
                    group.groupName = groupObj.optString("group_name").trim();
                    JSONArray groupDetail = groupObj.optJSONArray("data");
                    for (int j = 0; j < groupDetail.length(); j++) {
                        MatchResult item = parseStandingRow(groupDetail.getJSONObject(j));
                        // results is created lazily inside the loop, so a group whose "data" array
                        // is empty keeps its initial value.
                        if (group.results == null) {
                            group.results = new ArrayList<>();
                        }
                        if (item != null) {
                            group.results.add(item);
                        }
                    }
                    // A group is added only after all its rows parse. An exception in any row
                    // drops that group and every later one.
                    standingsGroup.add(group);
                }
            }
        } catch (Exception e) {
        }
        if (logger != null) {
            logger.onParsed(eventType, type, type == 0 ? standings : standingsGroup);
        }
    }

    /**
     * Expects data.data as an array of rounds, each with "round", "date" and a "matchs" array, and
     * produces one Report per round in payload order.
     */
    public static void parseRounds(EventLogger logger, String message) {
        String messageId = parseId(message);
        String eventType = parsePath(message);
        ArrayList<Report> reports = new ArrayList<>();
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            JSONArray arr = responseObj.optJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                Report multiPromo = new Report();
                JSONObject obj = arr.optJSONObject(i);
                multiPromo.roundName = obj.optString("round").trim();
                multiPromo.date = obj.optString("date").trim();
                JSONArray matches = obj.optJSONArray("matchs");
                for (int j = 0; j < matches.length(); j++) {
                    JSONObject matchObj = matches.optJSONObject(j);
                    if (multiPromo.matches == null) {
                        multiPromo.matches = new ArrayList<>();
                    }
                    MatchDetail match = parseMatch(matchObj);
                    if (match != null) {
                        multiPromo.matches.add(match);
                    }
                }
                // A round is added only after its matches; a missing "matchs" array throws before
                // this line, losing that round and all later ones, while earlier rounds are still
                // delivered.
                reports.add(multiPromo);
            }
        } catch (Exception e) {
        }
        if (logger != null) {
            logger.onParsed(eventType, reports);
        }
    }

    /**
     * The result fields sit inside data.data, which is parsed a second time as JSON text. The
     * callback is invoked only when that parse succeeds.
     */
    public static void parseMatchResult(EventLogger logger, String message) {
        String eventType = parsePath(message);
        try {
            JSONObject dataResponse = new JSONObject(message).optJSONObject("data");
            // optString turns a nested object into its JSON text, so this accepts data.data either
            // as a JSON-encoded string or as an object. A missing value gives "", which fails to
            // parse and suppresses the callback.
            JSONObject data = new JSONObject(dataResponse.optString("data").trim());
            String status = data.optString("status").trim();
            String text = data.optString("message").trim();
            String matchId = data.optString("match_id").trim();
            String leagueId = data.optString("league_id").trim();
            if (logger != null) {
                logger.onParsed(eventType, status, text, matchId, leagueId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When data.data is absent, parseMatch receives null and returns null, so no callback is made.
     */
    public static void parseMatchDetail(EventLogger logger, String message) {
        String eventType = parsePath(message);
        try {
            JSONObject dataResponse = new JSONObject(message).optJSONObject("data");
            JSONObject data = dataResponse.optJSONObject("data");
            MatchDetail match = parseMatch(data);
            if (logger != null && match != null) {
                logger.onParsed(eventType, match);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the match from the key "summarry" and reports it under the fixed type "summary".
     * Unlike parseMatchDetail, it passes the result even when parseMatch returned null.
     */
    public static void parseSummary(EventLogger logger, String message) {
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            JSONObject data = responseObj.optJSONObject("summarry");
            MatchDetail matchDetail = parseMatch(data);
            if (logger != null) {
                logger.onParsed("summary", matchDetail);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Each entry of data.data becomes a PercentStat with label, home and away strings taken as
     * sent. On failure, the stats gathered so far are still reported under "statistic".
     */
    public static void parseStatistics(EventLogger logger, String message) {
        ArrayList<PercentStat> stats = new ArrayList<>();
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");
            JSONArray dataDetail = responseObj.optJSONArray("data");
            for (int i = 0; i < dataDetail.length(); i++) {
                JSONObject objDetail = dataDetail.optJSONObject(i);
                PercentStat stat = new PercentStat();
                stat.label = objDetail.optString("title");
                stat.homeValue = objDetail.optString("home");
                stat.awayValue = objDetail.optString("away");
                stats.add(stat);
            }
        } catch (Exception e) {
            logError(e);
        }
        if (logger != null) {
            logger.onParsed("statistic", stats);
        }
    }

    /**
     * Builds up to three FixtureLists keyed "overall", "home" and "away", each only when its array
     * is present. The arrays are read in that order, so a bad entry in one loses that list and
     * every list after it. The HashMap gives no ordering.
     */
    public static void parseHeadToHeadData(EventLogger logger, String message) {
        HashMap<String, FixtureList> headToHead = new HashMap<>();
        try {
            JSONObject responseObj = new JSONObject(message).optJSONObject("data");

            JSONArray h2hPayload = responseObj.optJSONArray("head_to_head");
            JSONArray homePayload = responseObj.optJSONArray("home");
            JSONArray awayPayload = responseObj.optJSONArray("away");

            if (h2hPayload != null) {
                FixtureList h2h = new FixtureList();
                for (int i = 0; i < h2hPayload.length(); i++) {
                    // getJSONObject throws on a non-object entry, so a single malformed entry
                    // discards this whole list.
                    h2h.fixtures.add(parseHeadToHeadEntry(h2hPayload.getJSONObject(i)));
                }
                h2h.title = "overall";
                headToHead.put(h2h.title, h2h);
            }

            if (homePayload != null) {
                FixtureList home = new FixtureList();
                for (int i = 0; i < homePayload.length(); i++) {
                    home.fixtures.add(parseHeadToHeadEntry(homePayload.getJSONObject(i)));
                }
                home.title = "home";
                headToHead.put(home.title, home);
            }

            if (awayPayload != null) {
                FixtureList away = new FixtureList();
                for (int i = 0; i < awayPayload.length(); i++) {
                    away.fixtures.add(parseHeadToHeadEntry(awayPayload.getJSONObject(i)));
                }
                away.title = "away";
                headToHead.put(away.title, away);
            }

        } catch (Exception e) {
            logError(e);
        }
        if (logger != null) {
            logger.onParsed("h2h", headToHead);
        }
    }
}
