// Stands in for the backend's live-score feed (bongdamsg paths main, live, match, match_detail, detail, standing, buyTip, favourite).
package plus.stream.footballtip.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Leagues and matches come from the seed's "soccer" key; a match's day is an offset from today.
 * Scores, cards and half-time scores are counted from the goal and card events up to the match
 * minute, so a live match's later events happen as its clock runs (one minute per "minuteMillis");
 * each new minute is pushed as update_match to the sessions that joined the score room.
 * Standings and head-to-head lists are worked out from the finished matches.
 */
public class SoccerHandlers {
    private final List<JsonObject> matches = new ArrayList<>();
    private final Map<String, JsonObject> leagues = new LinkedHashMap<>();
    /**
     * Sessions that joined the score room, the match a session opened since (it then hears only
     * that match), and per account the bought tips and favourite matches.
     */
    private final Set<Session> joined = new HashSet<>();
    private final Map<Session, String> watching = new HashMap<>();
    private final Map<String, Set<String>> bought = new HashMap<>(), favourites = new HashMap<>();

    static void register(final BackendServer server) {
        final SoccerHandlers h = new SoccerHandlers(server.store);
        server.messageHandlers.put("joinbongdaroom", (session, msg) -> {
            h.joined.add(session);
            h.watching.remove(session);
        });
        server.messageHandlers.put("bongdamsg", h::request);
        int minuteMillis = server.store.seed.getAsJsonObject("soccer").get("minuteMillis").getAsInt();
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (server.store) {
                    if (!h.tick()) cancel();
                }
            }
        }, minuteMillis, minuteMillis);
    }

    private SoccerHandlers(Store store) {
        JsonObject seed = store.seed.getAsJsonObject("soccer");
        for (JsonElement e : seed.getAsJsonArray("leagues")) {
            leagues.put(e.getAsJsonObject().get("league_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("matches")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, m.get("day").getAsInt());
            m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            matches.add(m);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean finished(JsonObject m) {
        return str(m, "status").equals("FT");
    }

    private static boolean live(JsonObject m) {
        return str(m, "status").equals("live");
    }

    /** The match minute: past the end when finished, before the start when not started. */
    private static int minute(JsonObject m) {
        return finished(m) ? 200 : live(m) ? m.get("minute").getAsInt() : -1;
    }

    private static List<JsonObject> events(JsonObject m, String key, int upTo) {
        List<JsonObject> list = new ArrayList<>();
        if (m.has(key)) {
            for (JsonElement e : m.getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("time").getAsInt() <= upTo) list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Goals of [home, away] up to the given minute. */
    private static int[] score(JsonObject m, int upTo) {
        int[] s = new int[2];
        for (JsonObject g : events(m, "goals", upTo)) s[str(g, "team").equals("home") ? 0 : 1]++;
        return s;
    }

    /** Runs the clocks of the live matches one minute on; false once none is live. */
    private boolean tick() {
        boolean running = false;
        for (JsonObject m : matches) {
            if (!live(m)) continue;
            running = true;
            int minute = m.get("minute").getAsInt() + 1;
            m.addProperty("minute", minute);
            if (minute >= 90) m.addProperty("status", "FT");
            for (Session s : joined) {
                if (watching.containsKey(s) && !watching.get(s).equals(str(m, "id"))) continue;
                JsonObject reply = reply("update_match");
                reply.getAsJsonObject("data").add("data", match(m, s.account));
                s.send("bongdamsg", reply);
            }
        }
        return running;
    }

    private static JsonObject reply(String path) {
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        data.addProperty("status", 0);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private JsonObject find(String matchId) {
        for (JsonObject m : matches) {
            if (str(m, "id").equals(matchId)) return m;
        }
        return null;
    }

    private Set<String> of(Map<String, Set<String>> map, Store.Account a) {
        return a == null ? new HashSet<>() : map.computeIfAbsent(a.id, k -> new HashSet<>());
    }

    private void request(Session session, JsonObject msg) {
        JsonObject in = msg.getAsJsonObject("data");
        String path = str(in, "path"), value = str(in, "value");
        JsonObject reply = reply(path.equals("match_detail") ? str(in, "tab") : path);
        JsonObject data = reply.getAsJsonObject("data");
        JsonObject match = find(value);
        switch (path) {
            case "main":
                JsonArray list = new JsonArray();
                Set<String> leagueIds = new HashSet<>();
                for (JsonObject m : matches) {
                    if (str(m, "date").equals(value)) {
                        list.add(match(m, session.account));
                        leagueIds.add(str(m, "league"));
                    }
                }
                JsonArray ls = new JsonArray();
                for (JsonObject l : leagues.values()) {
                    if (leagueIds.contains(str(l, "league_id"))) ls.add(league(l));
                }
                data.add("leagues", ls);
                data.add("matchs", list);
                break;
            case "live":
                JsonArray byLeague = new JsonArray();
                for (JsonObject l : leagues.values()) {
                    JsonArray liveMatches = new JsonArray();
                    for (JsonObject m : matches) {
                        if (live(m) && str(m, "league").equals(str(l, "league_id"))) liveMatches.add(match(m, session.account));
                    }
                    if (liveMatches.size() == 0) continue;
                    JsonObject o = league(l);
                    o.addProperty("onSeason", true);
                    o.add("matchs", liveMatches);
                    byLeague.add(o);
                }
                data.add("data", byLeague);
                break;
            case "match":
                if (match == null) return;
                watching.put(session, value);
                data.add("data", match(match, session.account));
                break;
            case "match_detail":
                if (match == null) return;
                switch (str(in, "tab")) {
                    case "summary":
                        data.add("summarry", match(match, session.account));
                        break;
                    case "statistic":
                        data.add("data", match.has("stats") ? match.get("stats") : new JsonArray());
                        break;
                    case "h2h":
                        String home = str(match, "home"), away = str(match, "away");
                        data.add("head_to_head", played(home, away));
                        data.add("home", played(home, null));
                        data.add("away", played(away, null));
                        break;
                }
                break;
            case "detail":
                Map<String, JsonObject> rounds = new LinkedHashMap<>();
                List<JsonObject> sorted = new ArrayList<>(matches);
                sorted.sort((a, b) -> (str(a, "date") + str(a, "time")).compareTo(str(b, "date") + str(b, "time")));
                for (JsonObject m : sorted) {
                    if (!str(m, "league").equals(value)) continue;
                    JsonObject round = rounds.computeIfAbsent(str(m, "round"), r -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("round", r);
                        o.addProperty("date", str(m, "date"));
                        o.add("matchs", new JsonArray());
                        return o;
                    });
                    round.getAsJsonArray("matchs").add(match(m, session.account));
                }
                JsonArray roundList = new JsonArray();
                rounds.values().forEach(roundList::add);
                data.add("data", roundList);
                break;
            case "standing":
                JsonObject l = leagues.get(value);
                if (l == null) return;
                JsonArray table = new JsonArray();
                if (l.has("groups")) {
                    data.addProperty("type", 1);
                    for (Map.Entry<String, JsonElement> g : l.getAsJsonObject("groups").entrySet()) {
                        Set<String> teams = new HashSet<>();
                        g.getValue().getAsJsonArray().forEach(t -> teams.add(t.getAsString()));
                        JsonObject group = new JsonObject();
                        group.addProperty("group_name", g.getKey());
                        group.add("data", standings(value, teams));
                        table.add(group);
                    }
                } else {
                    data.addProperty("type", 0);
                    table = standings(value, null);
                }
                data.add("data", table);
                break;
            case "favourite":
                if (match == null || session.account == null) return;
                Set<String> favs = of(favourites, session.account);
                boolean on = favs.add(value);
                if (!on) favs.remove(value);
                data.addProperty("status", on ? 1 : 0);
                break;
            case "buyTip":
                if (match == null || !match.has("tip") || session.account == null) return;
                int price = match.getAsJsonObject("tip").get("price").getAsInt();
                JsonObject result = new JsonObject();
                if (of(bought, session.account).contains(value)) {
                    result.addProperty("status", "1");
                    result.addProperty("message", "You already bought this tip");
                } else if (session.account.thoc < price) {
                    result.addProperty("status", "1");
                    result.addProperty("message", "Not enough coins");
                } else {
                    session.account.thoc -= price;
                    of(bought, session.account).add(value);
                    result.addProperty("status", "0");
                    result.addProperty("message", "");
                    session.send("newbalance", GameHandlers.balance(session.account));
                }
                result.addProperty("match_id", value);
                result.addProperty("league_id", str(match, "league"));
                data.addProperty("data", result.toString());
                break;
            default:
                return;
        }
        session.send("bongdamsg", reply);
    }

    private static JsonObject league(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"league_id", "league_name", "country_id", "country_name", "flag"}) {
            o.addProperty(key, str(l, key));
        }
        return o;
    }

    /** A match under the keys the app's parser reads, as the given account sees it. */
    private JsonObject match(JsonObject m, Store.Account account) {
        JsonObject o = new JsonObject();
        int minute = minute(m);
        o.addProperty("match_id", str(m, "id"));
        o.addProperty("league_id", str(m, "league"));
        o.addProperty("match_date", str(m, "date"));
        o.addProperty("match_time", str(m, "time"));
        o.addProperty("match_round", str(m, "round"));
        o.addProperty("match_hometeam_name", str(m, "home"));
        o.addProperty("match_awayteam_name", str(m, "away"));
        o.addProperty("hometeam_flag", str(m, "home_flag"));
        o.addProperty("awayteam_flag", str(m, "away_flag"));
        o.addProperty("match_status", finished(m) ? "FT" : live(m) ? (minute == 45 ? "HT" : minute + "'") : "");
        o.addProperty("favourite_status", of(favourites, account).contains(str(m, "id")) ? 1 : 0);
        if (minute >= 0) {
            int[] full = score(m, minute), half = score(m, Math.min(minute, 45));
            o.addProperty("match_hometeam_score", String.valueOf(full[0]));
            o.addProperty("match_awayteam_score", String.valueOf(full[1]));
            o.addProperty("match_hometeam_halftime_score", String.valueOf(half[0]));
            o.addProperty("match_awayteam_halftime_score", String.valueOf(half[1]));
        }
        JsonArray goals = new JsonArray();
        int[] running = new int[2];
        for (JsonObject g : events(m, "goals", minute)) {
            boolean home = str(g, "team").equals("home");
            running[home ? 0 : 1]++;
            JsonObject goal = new JsonObject();
            goal.addProperty("time", str(g, "time"));
            goal.addProperty("score", running[0] + " - " + running[1]);
            goal.addProperty(home ? "home_scorer" : "away_scorer", str(g, "player"));
            goals.add(goal);
        }
        o.add("goalscorer", goals);
        JsonArray cards = new JsonArray();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject c : events(m, "cards", minute)) {
            JsonObject card = new JsonObject();
            card.addProperty("time", str(c, "time"));
            card.addProperty(str(c, "team") + "_fault", str(c, "player"));
            card.addProperty("card", str(c, "card"));
            cards.add(card);
            counts.merge(str(c, "team") + "_" + str(c, "card"), 1, Integer::sum);
        }
        o.add("cards", cards);
        for (String side : new String[]{"home", "away"}) {
            o.addProperty(side + "_yellowcard", counts.getOrDefault(side + "_yellowcard", 0));
            o.addProperty(side + "_redcard", counts.getOrDefault(side + "_redcard", 0));
            o.addProperty(side + "_redyellowcard", counts.getOrDefault(side + "_redyellowcard", 0));
        }
        o.addProperty("hometeam_standing", position(m, str(m, "home")));
        o.addProperty("awayteam_standing", position(m, str(m, "away")));
        if (m.has("odds")) o.add("odds", m.get("odds"));
        if (m.has("tip")) {
            JsonObject t = m.getAsJsonObject("tip"), tip = new JsonObject();
            tip.addProperty("type", str(t, "type"));
            tip.addProperty("value", str(t, "value"));
            tip.addProperty("price", str(t, "price"));
            tip.addProperty("content_en", str(t, "content"));
            tip.addProperty("isPayed", of(bought, account).contains(str(m, "id")));
            tip.addProperty("status", finished(m) ? tipResult(m) : "");
            o.add("tip", tip);
        }
        return o;
    }

    /** "1" won, "0" lost, "2" stake back: the tip's side against its line on the final score. */
    private static String tipResult(JsonObject m) {
        JsonObject tip = m.getAsJsonObject("tip");
        double line = 0;
        for (JsonElement e : m.getAsJsonArray("odds")) {
            if (str(e.getAsJsonObject(), "type").equals(str(tip, "type"))) line = e.getAsJsonObject().get("k").getAsDouble();
        }
        int[] s = score(m, 200);
        boolean first = str(tip, "value").equals("1");
        double margin = str(tip, "type").equals("ou")
                ? (s[0] + s[1] - line) * (first ? 1 : -1)
                : (first ? s[0] - s[1] + line : s[1] - s[0] - line);
        return margin > 0 ? "1" : margin < 0 ? "0" : "2";
    }

    /** Finished matches of a team (or between two teams), newest first, as {time, home, away, score}. */
    private JsonArray played(String team, String other) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : matches) {
            String home = str(m, "home"), away = str(m, "away");
            boolean involved = other == null ? home.equals(team) || away.equals(team)
                    : home.equals(team) && away.equals(other) || home.equals(other) && away.equals(team);
            if (finished(m) && involved) list.add(m);
        }
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray array = new JsonArray();
        for (JsonObject m : list) {
            int[] s = score(m, 200);
            JsonObject o = new JsonObject();
            o.addProperty("time", str(m, "date"));
            o.addProperty("home", str(m, "home"));
            o.addProperty("away", str(m, "away"));
            o.addProperty("score", s[0] + ":" + s[1]);
            array.add(o);
        }
        return array;
    }

    /** The league table from its finished matches, limited to the given teams when not null. */
    private JsonArray standings(String leagueId, Set<String> teams) {
        Map<String, int[]> rows = new LinkedHashMap<>();
        for (JsonObject m : matches) {
            if (!str(m, "league").equals(leagueId)) continue;
            for (String team : new String[]{str(m, "home"), str(m, "away")}) {
                if (teams == null || teams.contains(team)) rows.putIfAbsent(team, new int[6]);
            }
            if (!finished(m) || !rows.containsKey(str(m, "home")) || !rows.containsKey(str(m, "away"))) continue;
            int[] s = score(m, 200);
            int[] home = rows.get(str(m, "home")), away = rows.get(str(m, "away"));
            // played, won, drawn, lost, goals for, goals against
            for (int[] r : new int[][]{home, away}) r[0]++;
            home[4] += s[0];
            home[5] += s[1];
            away[4] += s[1];
            away[5] += s[0];
            if (s[0] == s[1]) {
                home[2]++;
                away[2]++;
            } else {
                (s[0] > s[1] ? home : away)[1]++;
                (s[0] > s[1] ? away : home)[3]++;
            }
        }
        List<String> order = new ArrayList<>(rows.keySet());
        Collections.sort(order, (a, b) -> {
            int[] x = rows.get(a), y = rows.get(b);
            int c = Integer.compare(y[1] * 3 + y[2], x[1] * 3 + x[2]);
            if (c == 0) c = Integer.compare(y[4] - y[5], x[4] - x[5]);
            if (c == 0) c = Integer.compare(y[4], x[4]);
            return c != 0 ? c : a.compareTo(b);
        });
        JsonArray table = new JsonArray();
        for (String team : order) {
            int[] r = rows.get(team);
            JsonObject row = new JsonObject();
            row.addProperty("country_name", str(leagues.get(leagueId), "country_name"));
            row.addProperty("team_name", team);
            row.addProperty("overall_league_position", String.valueOf(order.indexOf(team) + 1));
            row.addProperty("overall_league_payed", String.valueOf(r[0]));
            row.addProperty("overall_league_W", String.valueOf(r[1]));
            row.addProperty("overall_league_D", String.valueOf(r[2]));
            row.addProperty("overall_league_L", String.valueOf(r[3]));
            row.addProperty("overall_league_GF", r[4]);
            row.addProperty("overall_league_GA", r[5]);
            row.addProperty("overall_league_PTS", String.valueOf(r[1] * 3 + r[2]));
            table.add(row);
        }
        return table;
    }

    /** A team's place in its league (or group) table. */
    private String position(JsonObject m, String team) {
        JsonObject l = leagues.get(str(m, "league"));
        Set<String> teams = null;
        if (l.has("groups")) {
            for (Map.Entry<String, JsonElement> g : l.getAsJsonObject("groups").entrySet()) {
                if (g.getValue().getAsJsonArray().contains(new com.google.gson.JsonPrimitive(team))) {
                    teams = new HashSet<>();
                    for (JsonElement t : g.getValue().getAsJsonArray()) teams.add(t.getAsString());
                }
            }
        }
        for (JsonElement row : standings(str(m, "league"), teams)) {
            if (str(row.getAsJsonObject(), "team_name").equals(team)) return str(row.getAsJsonObject(), "overall_league_position");
        }
        return "";
    }
}
