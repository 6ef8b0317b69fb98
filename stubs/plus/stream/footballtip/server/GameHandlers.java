// Stands in for the backend's games: the Tai Xiu dice table (tx* messages), the lucky wheel (vongquay_*) and the match predictions (football/predict*).
package plus.stream.footballtip.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Rounds of the dice table follow each other on a clock: betting for "roundSeconds", then the
 * server rolls three dice (over 10 is tai), pays the winning side and, on a triple 1 or 6, shares
 * the jackpot among them; "resultSeconds" later the next round starts. Tests drive the clock with
 * endRound() and startRound().
 */
public class GameHandlers {
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dice-rounds");
        thread.setDaemon(true);
        return thread;
    });

    private final BackendServer server;
    private final Store store;
    private final JsonObject dice, wheel, predict;
    private final Random random = new Random();
    /** Sessions that joined the dice table (jointxchat): they get its rounds and chat. */
    private final Set<Session> joined = new LinkedHashSet<>();
    private final List<Round> pastRounds = new ArrayList<>();
    private final List<Round> jackpotRounds = new ArrayList<>();
    private Round round;
    private int nextTableId, nextBetId = 1;
    private long jackpot;
    private ScheduledFuture<?> next;
    private final Map<String, Integer> freeSpins = new HashMap<>();
    /** Sessions that opened the wheel: another device of the same account hears of its free spins. */
    private final Set<Session> wheelSessions = new LinkedHashSet<>();
    private final Map<String, String> sharedOn = new HashMap<>();
    private final List<Prediction> predictions = new ArrayList<>();
    private final Map<String, JsonObject> matches = new LinkedHashMap<>();
    private final Map<String, JsonObject> leagueOf = new HashMap<>();

    static class Round {
        int tableId;
        long endsAt;
        boolean open = true;
        int[] dice;
        String time, side;
        final List<Bet> bets = new ArrayList<>();
        List<Bet> jackpotWinners;
    }

    static class Bet {
        int id;
        Store.Account account;
        String side, time;
        long amount, returned, jackpot;
    }

    static class Prediction {
        int id;
        String userId, matchId, teamWin;
        Integer home, away;

        /** The side the prediction backs: the chosen winner, else the one the score favours. */
        String side() {
            if (!teamWin.isEmpty() || home == null) return teamWin;
            return home > away ? "home" : away > home ? "away" : "";
        }
    }

    GameHandlers(BackendServer server) {
        this.server = server;
        store = server.store;
        dice = store.seed.getAsJsonObject("taixiu");
        wheel = store.seed.getAsJsonObject("luckyWheel");
        predict = store.seed.getAsJsonObject("predict");
        nextTableId = dice.get("firstTableId").getAsInt();
        jackpot = dice.get("jackpotStart").getAsLong();
        for (JsonElement l : predict.getAsJsonArray("leagues")) {
            for (JsonElement m : l.getAsJsonObject().getAsJsonArray("matches")) {
                matches.put(m.getAsJsonObject().get("match_id").getAsString(), m.getAsJsonObject());
                leagueOf.put(m.getAsJsonObject().get("match_id").getAsString(), l.getAsJsonObject());
            }
        }
        for (JsonElement e : predict.getAsJsonArray("predictions")) {
            JsonObject p = e.getAsJsonObject();
            addPrediction(p.get("user").getAsString(), p.get("match").getAsString(), p.get("team").getAsString(), p.get("score").getAsString());
        }

        server.messageHandlers.put("jointxchat", (session, msg) -> {
            joined.add(session);
            if (round == null) startRound();
            else if (round.open) session.send("txNewRound", roundState());
        });
        server.messageHandlers.put("txbet", this::bet);
        server.messageHandlers.put("txchatmsg", (session, msg) -> {
            String content = AccountHandlers.text(msg, "content").trim();
            if (session.account == null || content.isEmpty()) return;
            JsonObject chat = new JsonObject();
            chat.addProperty("senderid", session.account.id);
            chat.addProperty("sender", session.account.displayName);
            chat.addProperty("avatar", session.account.avatar);
            chat.addProperty("content", content);
            chat.addProperty("vip", session.account.isVip());
            chat.addProperty("isSuperVip", session.account.isSuperVip());
            chat.addProperty("time", new SimpleDateFormat("HH:mm").format(new Date()));
            broadcast("txchatmsg", chat);
        });
        server.messageHandlers.put("txhistory", this::history);
        server.messageHandlers.put("txleaderboard", (session, msg) -> session.send("txleaderboardResponse", leaderboard()));
        server.messageHandlers.put("txTableDetail", this::tableDetail);
        server.messageHandlers.put("txJackpotHistory", this::jackpotHistory);
        server.messageHandlers.put("vongquay_init", this::wheelInit);
        server.messageHandlers.put("vongquay_spin", this::wheelSpin);
        server.messageHandlers.put("vongquay_addFreeSpin", this::wheelShared);

        server.httpHandlers.put("football/predictMatchList", (url, request) -> matchList(url));
        server.httpHandlers.put("football/predictMatchDetail", (url, request) -> matchDetail(url));
        server.httpHandlers.put("football/predictMatch", (url, request) -> submit(request));
        server.httpHandlers.put("football/predictListUserByMatch", (url, request) -> usersByMatch(url));
        server.httpHandlers.put("football/predictRanking", (url, request) -> ranking(url));
        server.httpHandlers.put("football/predictHistory", (url, request) -> predictHistory(url));
    }

    // ---- Dice table ----

    /** Opens a new round now, for "roundSeconds", and tells the table. */
    public void startRound() {
        synchronized (store) {
            if (next != null) next.cancel(false);
            round = new Round();
            round.tableId = nextTableId++;
            round.endsAt = System.currentTimeMillis() + dice.get("roundSeconds").getAsLong() * 1000;
            broadcast("txNewRound", roundState());
            next = schedule(this::endRound, dice.get("roundSeconds").getAsLong());
        }
    }

    /** Closes the betting now: rolls the dice, pays the winners and the jackpot, and sets the next round. */
    public void endRound() {
        synchronized (store) {
            if (round == null || !round.open) return;
            if (next != null) next.cancel(false);
            Round r = round;
            r.open = false;
            r.dice = new int[]{random.nextInt(6) + 1, random.nextInt(6) + 1, random.nextInt(6) + 1};
            r.side = r.dice[0] + r.dice[1] + r.dice[2] > 10 ? "tai" : "xiu";
            r.time = Store.now();
            pastRounds.add(r);
            JsonObject result = new JsonObject();
            result.addProperty("tableId", r.tableId);
            JsonArray dices = new JsonArray();
            for (int d : r.dice) dices.add(d);
            result.add("dices", dices);
            broadcast("txResult", result);

            long winning = 0;
            for (Bet b : r.bets) if (b.side.equals(r.side)) winning += b.amount;
            boolean jackpotHit = winning > 0 && r.dice[0] == r.dice[1] && r.dice[1] == r.dice[2] && (r.dice[0] == 1 || r.dice[0] == 6);
            Map<Store.Account, long[]> paid = new LinkedHashMap<>();
            for (Bet b : r.bets) {
                if (!b.side.equals(r.side)) continue;
                b.returned = b.amount + b.amount * (100 - dice.get("feePercent").getAsLong()) / 100;
                if (jackpotHit) b.jackpot = jackpot * b.amount / winning;
                b.account.thoc += b.returned + b.jackpot;
                long[] sums = paid.computeIfAbsent(b.account, a -> new long[2]);
                sums[0] += b.returned;
                sums[1] += b.jackpot;
            }
            if (jackpotHit) {
                r.jackpotWinners = new ArrayList<>();
                for (Bet b : r.bets) if (b.jackpot > 0) r.jackpotWinners.add(b);
                jackpotRounds.add(r);
            }
            for (Map.Entry<Store.Account, long[]> e : paid.entrySet()) {
                JsonObject win = new JsonObject();
                win.addProperty("winValue", e.getValue()[0]);
                sendTo(e.getKey(), "txWin", win);
                if (jackpotHit) {
                    JsonObject share = new JsonObject();
                    share.addProperty("total", jackpot);
                    share.addProperty("mine", e.getValue()[1]);
                    sendTo(e.getKey(), "txJackpot", share);
                }
                sendTo(e.getKey(), "newbalance", balance(e.getKey()));
            }
            if (jackpotHit) jackpot = dice.get("jackpotStart").getAsLong();
            next = schedule(this::startRound, dice.get("resultSeconds").getAsLong());
        }
    }

    private ScheduledFuture<?> schedule(Runnable task, long seconds) {
        return CLOCK.schedule(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private JsonObject roundState() {
        JsonObject state = volumes();
        state.addProperty("tableId", String.valueOf(round.tableId));
        state.addProperty("timeLeft", Math.max(0, (round.endsAt - System.currentTimeMillis() + 999) / 1000));
        state.add("legalBetAmount", dice.get("chips"));
        JsonArray sides = new JsonArray(), details = new JsonArray();
        int historySize = dice.get("historySize").getAsInt();
        for (Round r : pastRounds.subList(Math.max(0, pastRounds.size() - historySize), pastRounds.size())) {
            sides.add(r.side);
            JsonArray detail = new JsonArray();
            detail.add(r.tableId);
            for (int d : r.dice) detail.add(d);
            details.add(detail);
        }
        state.add("roundHistory", sides);
        state.add("roundDetailHistory", details);
        state.addProperty("jackpotValue", jackpot);
        return state;
    }

    private JsonObject volumes() {
        JsonObject v = new JsonObject();
        for (String side : new String[]{"tai", "xiu"}) {
            long volume = 0;
            Set<Store.Account> players = new LinkedHashSet<>();
            for (Bet b : round.bets) {
                if (!b.side.equals(side)) continue;
                volume += b.amount;
                players.add(b.account);
            }
            v.addProperty(side + "Volume", volume);
            v.addProperty(side.equals("tai") ? "countTai" : "countXiu", players.size());
        }
        return v;
    }

    private void bet(Session session, JsonObject msg) {
        String side = AccountHandlers.text(msg, "type");
        long amount = msg.has("amount") ? msg.get("amount").getAsLong() : 0;
        String error = session.account == null ? "Please log in to play"
                : round == null || !round.open ? "Betting is closed, wait for the next session"
                : amount <= 0 || !(side.equals("tai") || side.equals("xiu")) ? "Invalid bet"
                : session.account.thoc < amount ? "Not enough coins" : null;
        if (error != null) {
            JsonObject err = new JsonObject();
            err.addProperty("msg", error);
            session.send("txErrMsg", err);
            return;
        }
        Store.Account account = session.account;
        account.thoc -= amount;
        jackpot += amount * dice.get("jackpotPercent").getAsLong() / 100;
        Bet bet = null;
        for (Bet b : round.bets) if (b.account == account && b.side.equals(side)) bet = b;
        if (bet == null) {
            bet = new Bet();
            bet.id = nextBetId++;
            bet.account = account;
            bet.side = side;
            round.bets.add(bet);
        }
        bet.amount += amount;
        bet.time = Store.now();
        sendTo(account, "newbalance", balance(account));
        JsonObject mine = new JsonObject();
        for (Bet b : round.bets) if (b.account == account) mine.addProperty(b.side + "Value", b.amount);
        sendTo(account, "txMyBetValue", mine);
        broadcast("txVolumeChange", volumes());
    }

    private void history(Session session, JsonObject msg) {
        int page = msg.has("page") ? msg.get("page").getAsInt() : 0, size = dice.get("pageSize").getAsInt();
        List<JsonObject> rows = new ArrayList<>();
        for (int i = pastRounds.size() - 1; i >= 0 && session.account != null; i--) {
            Round r = pastRounds.get(i);
            for (Bet b : r.bets) {
                if (b.account != session.account) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(b.id));
                row.addProperty("tableid", String.valueOf(r.tableId));
                row.addProperty("type", b.side);
                row.addProperty("amount", b.amount);
                row.addProperty("amount_return", b.returned);
                row.addProperty("amount_win", Math.max(0, b.returned - b.amount));
                row.addProperty("date_create", b.time);
                JsonArray result = new JsonArray();
                for (int d : r.dice) result.add(d);
                row.add("table_result", result);
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", page(rows, page, size));
        session.send("txhistoryResponse", reply);
    }

    /** The biggest winners over the past rounds: total won above the stakes. */
    private JsonObject leaderboard() {
        Map<Store.Account, Long> won = new LinkedHashMap<>();
        for (Round r : pastRounds) {
            for (Bet b : r.bets) {
                if (b.returned + b.jackpot > b.amount) won.merge(b.account, b.returned + b.jackpot - b.amount, Long::sum);
            }
        }
        List<Map.Entry<Store.Account, Long>> top = new ArrayList<>(won.entrySet());
        top.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Store.Account, Long> e : top.subList(0, Math.min(10, top.size()))) {
            JsonObject row = user(e.getKey(), "userid", "1", "0");
            row.addProperty("amount_win", e.getValue());
            data.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** Who bet on one side of a session, with the session's totals for that side. */
    private void tableDetail(Session session, JsonObject msg) {
        String tableId = AccountHandlers.text(msg, "tableid"), side = AccountHandlers.text(msg, "type");
        List<JsonObject> rows = new ArrayList<>();
        long totalReturn = 0, totalAmount = 0;
        for (Round r : pastRounds) {
            if (!String.valueOf(r.tableId).equals(tableId)) continue;
            for (Bet b : r.bets) {
                if (!b.side.equals(side)) continue;
                JsonObject row = user(b.account, "userid", "1", "0");
                row.addProperty("id", String.valueOf(b.id));
                row.addProperty("time", b.time);
                row.addProperty("amount", b.amount);
                row.addProperty("amount_return", b.returned);
                totalAmount += b.amount;
                totalReturn += b.returned;
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("tableid", tableId);
        reply.addProperty("type", side);
        reply.addProperty("total_return", totalReturn);
        reply.addProperty("total_amount", totalAmount);
        reply.add("data", page(rows, msg.has("page") ? msg.get("page").getAsInt() : 0, dice.get("pageSize").getAsInt()));
        session.send("txTableDetailResponse", reply);
    }

    /** One jackpot at a time: the latest, or the one before ("prev") or after ("next") a session. */
    private void jackpotHistory(Session session, JsonObject msg) {
        String tableId = AccountHandlers.text(msg, "tableid");
        int at = jackpotRounds.size() - 1;
        for (int i = 0; i < jackpotRounds.size(); i++) {
            if (String.valueOf(jackpotRounds.get(i).tableId).equals(tableId)) {
                at = "prev".equals(AccountHandlers.text(msg, "action")) ? Math.max(0, i - 1) : Math.min(jackpotRounds.size() - 1, i + 1);
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        if (at >= 0) {
            Round r = jackpotRounds.get(at);
            reply.addProperty("tableId", String.valueOf(r.tableId));
            reply.addProperty("time", r.time);
            reply.addProperty("type", r.side);
            for (Bet b : r.jackpotWinners) {
                JsonObject row = user(b.account, "userid", 1, 0);
                row.addProperty("type", b.side);
                row.addProperty("receive_jackpot", b.jackpot);
                data.add(row);
            }
        }
        reply.add("data", data);
        session.send("txJackpotHistoryResponse", reply);
    }

    private void broadcast(String id, JsonObject msg) {
        for (Session s : joined) s.send(id, msg.deepCopy());
    }

    private void sendTo(Store.Account account, String id, JsonObject msg) {
        for (Session s : joined) if (s.account == account) s.send(id, msg.deepCopy());
    }

    static JsonObject balance(Store.Account account) {
        JsonObject b = new JsonObject();
        b.addProperty("balance", account.thoc);
        return b;
    }

    /** A user's public fields; the VIP flags as the reader wants them ("1"/"0" or 1/0). */
    private static JsonObject user(Store.Account a, String idKey, Object yes, Object no) {
        JsonObject u = new JsonObject();
        u.addProperty(idKey, a.id);
        u.addProperty("displayname", a.displayName);
        u.addProperty("avatar", a.avatar);
        u.add("isvip", new Gson().toJsonTree(a.isVip() ? yes : no));
        u.add("isSuperVip", new Gson().toJsonTree(a.isSuperVip() ? yes : no));
        return u;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) data.add(rows.get(i));
        return data;
    }

    // ---- Lucky wheel ----

    private int spinsOf(Store.Account account) {
        return freeSpins.computeIfAbsent(account.id, id -> wheel.get("freeSpins").getAsInt());
    }

    private void wheelInit(Session session, JsonObject msg) {
        wheelSessions.add(session);
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement e : wheel.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "name", "icon", "order_num"}) item.add(key, e.getAsJsonObject().get(key));
            items.add(item);
        }
        reply.add("items", items);
        reply.addProperty("spin_round", wheel.get("spinRound").getAsInt());
        reply.addProperty("spin_time", wheel.get("spinTime").getAsInt());
        reply.addProperty("free_spin", session.account == null ? 0 : spinsOf(session.account));
        reply.addProperty("spin_cost", wheel.get("spinCost").getAsInt());
        reply.addProperty("link_share", server.getBaseUrl() + wheel.get("linkShare").getAsString().substring(1));
        session.send("vongquay_init_response", reply);
    }

    /** A free spin if one is left, else one paid with "spinCost" coins; the prize is drawn by weight. */
    private void wheelSpin(Session session, JsonObject msg) {
        if (session.account == null) {
            session.sendError("Please log in first");
            return;
        }
        Store.Account account = session.account;
        JsonObject reply = new JsonObject(), data = new JsonObject();
        int spins = spinsOf(account);
        long cost = wheel.get("spinCost").getAsLong();
        if (spins == 0 && account.thoc < cost) {
            reply.addProperty("status", -2);
            data.addProperty("msg", "Not enough coins to spin");
        } else {
            boolean free = spins > 0;
            if (free) spins--;
            else account.thoc -= cost;
            JsonArray items = wheel.getAsJsonArray("items");
            int total = 0;
            for (JsonElement e : items) total += e.getAsJsonObject().get("weight").getAsInt();
            int draw = random.nextInt(total);
            JsonObject prize = null;
            for (JsonElement e : items) {
                prize = e.getAsJsonObject();
                draw -= prize.get("weight").getAsInt();
                if (draw < 0) break;
            }
            account.thoc += prize.get("coins").getAsLong();
            spins += prize.get("spins").getAsInt();
            freeSpins.put(account.id, spins);
            reply.addProperty("status", 0);
            data.addProperty("item_id", prize.get("id").getAsInt());
            data.addProperty("msg", prize.get("msg").getAsString());
            data.addProperty("spin_type", free ? "free" : "pay");
        }
        data.addProperty("free_spin", spins);
        reply.add("data", data);
        session.send("vongquay_spin_response", reply);
        if (reply.get("status").getAsInt() == 0) session.send("newbalance", balance(account));
        pushFreeSpins(session);
    }

    private void pushFreeSpins(Session from) {
        JsonObject push = new JsonObject();
        push.addProperty("freeSpin", spinsOf(from.account));
        for (Session s : wheelSessions) {
            if (s != from && s.account == from.account) s.send("vongquay_getFreeSpin_response", push.deepCopy());
        }
    }

    /** Sharing the wheel's link earns one free spin a day. */
    private void wheelShared(Session session, JsonObject msg) {
        if (session.account == null) {
            session.sendError("Please log in first");
            return;
        }
        String today = LocalDate.now().toString();
        boolean first = !today.equals(sharedOn.put(session.account.id, today));
        if (first) freeSpins.put(session.account.id, spinsOf(session.account) + 1);
        JsonObject reply = new JsonObject();
        reply.addProperty("freeSpin", spinsOf(session.account));
        reply.addProperty("msg", first ? "Thanks for sharing! You got a free spin" : "You already got today's free spin for sharing");
        session.send("vongquay_addFreeSpin_response", reply);
        pushFreeSpins(session);
    }

    // ---- Predictions ----

    private void addPrediction(String userId, String matchId, String teamWin, String score) {
        Prediction p = new Prediction();
        p.id = predictions.size() + 1;
        p.userId = userId;
        p.matchId = matchId;
        p.teamWin = teamWin;
        String[] goals = score.split("-");
        if (goals.length == 2) {
            p.home = Integer.parseInt(goals[0].trim());
            p.away = Integer.parseInt(goals[1].trim());
        }
        predictions.add(p);
    }

    private Prediction predictionOf(String userId, String matchId) {
        for (Prediction p : predictions) if (p.userId.equals(userId) && p.matchId.equals(matchId)) return p;
        return null;
    }

    private static LocalDate dateOf(JsonObject match) {
        return LocalDate.now().plusDays(match.get("day").getAsInt());
    }

    private static boolean finished(JsonObject match) {
        return match.get("status").getAsInt() == 2;
    }

    /** {team points, score points} a prediction earned on its finished match. */
    private int[] points(Prediction p) {
        JsonArray score = matches.get(p.matchId).getAsJsonArray("score");
        int home = score.get(0).getAsInt(), away = score.get(1).getAsInt();
        String winner = home > away ? "home" : away > home ? "away" : "";
        boolean team = !p.side().isEmpty() && p.side().equals(winner);
        boolean exact = p.home != null && p.home == home && p.away == away;
        return new int[]{team ? predict.get("pointTeam").getAsInt() : 0, exact ? predict.get("pointScore").getAsInt() : 0};
    }

    private JsonObject matchJson(JsonObject m, String userId) {
        String id = m.get("match_id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("match_id", id);
        o.addProperty("match_time", m.get("time").getAsString());
        o.addProperty("match_date", dateOf(m).toString());
        o.addProperty("match_status", m.get("status").getAsInt());
        o.addProperty("league_name", leagueOf.get(id).get("league_name").getAsString());
        o.addProperty("match_round", m.get("round").getAsString());
        int[] backers = new int[2];
        for (Prediction p : predictions) {
            if (p.matchId.equals(id) && !p.side().isEmpty()) backers[p.side().equals("home") ? 0 : 1]++;
        }
        for (int i = 0; i < 2; i++) {
            String side = i == 0 ? "home" : "away";
            JsonObject team = m.getAsJsonObject(side).deepCopy();
            team.addProperty("score", finished(m) ? m.getAsJsonArray("score").get(i).getAsInt() : -1);
            team.addProperty("user_predict", backers[i]);
            team.addProperty("ratio", backers[0] + backers[1] == 0 ? 0 : Math.round(100f * backers[i] / (backers[0] + backers[1])));
            o.add(side + "_team", team);
        }
        Prediction mine = predictionOf(userId, id);
        o.addProperty("predict_status", mine == null ? 0 : 1);
        if (mine != null) {
            JsonObject log = new JsonObject();
            log.addProperty("predict_team", mine.teamWin);
            log.addProperty("predict_score", mine.home == null ? "" : mine.home + "-" + mine.away);
            o.add("predict_log", log);
        }
        return o;
    }

    private static JsonObject body(JsonArray data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.add("data", data);
        return body;
    }

    /** The day's matches (clientTime) by league. */
    private MockResponse matchList(HttpUrl url) {
        String day = String.valueOf(url.queryParameter("clientTime"));
        Store.Account account = store.byAccessToken(String.valueOf(url.queryParameter("accessToken")));
        JsonArray data = new JsonArray();
        for (JsonElement l : predict.getAsJsonArray("leagues")) {
            JsonArray list = new JsonArray();
            for (JsonElement m : l.getAsJsonObject().getAsJsonArray("matches")) {
                if (day.startsWith(dateOf(m.getAsJsonObject()).toString())) list.add(matchJson(m.getAsJsonObject(), account == null ? "" : account.id));
            }
            if (list.size() == 0) continue;
            JsonObject league = new JsonObject();
            league.add("league_id", l.getAsJsonObject().get("league_id"));
            league.add("league_name", l.getAsJsonObject().get("league_name"));
            league.add("list_match", list);
            data.add(league);
        }
        return BackendServer.json(body(data));
    }

    /** The match for this user; status 1 only while the user can still predict it. */
    private MockResponse matchDetail(HttpUrl url) {
        JsonObject m = matches.get(String.valueOf(url.queryParameter("matchId")));
        String userId = String.valueOf(url.queryParameter("userId"));
        String closed = m == null ? "Match not found"
                : m.get("status").getAsInt() != 0 ? "Predictions for this match are closed"
                : predictionOf(userId, m.get("match_id").getAsString()) != null ? "You have already predicted this match" : null;
        JsonObject body = new JsonObject();
        body.addProperty("status", closed == null ? 1 : 0);
        body.addProperty("msg", closed == null ? "" : closed);
        if (m != null) body.add("data", matchJson(m, userId));
        return BackendServer.json(body);
    }

    private MockResponse submit(RecordedRequest request) {
        Map<String, String> form = formFields(request);
        Store.Account account = store.byAccessToken(String.valueOf(form.get("accessToken")));
        JsonObject m = matches.get(String.valueOf(form.get("matchId")));
        String teamWin = String.valueOf(form.get("teamWin")), home = String.valueOf(form.get("homeScore")).trim(), away = String.valueOf(form.get("awayScore")).trim();
        boolean score = home.matches("\\d{1,2}") && away.matches("\\d{1,2}");
        String error = account == null ? "Please log in again"
                : m == null ? "Match not found"
                : m.get("status").getAsInt() != 0 ? "Predictions for this match are closed"
                : predictionOf(account.id, m.get("match_id").getAsString()) != null ? "You have already predicted this match"
                : !(teamWin.equals("home") || teamWin.equals("away") || teamWin.isEmpty()) || !score && !(home + away).isEmpty() ? "Invalid prediction"
                : teamWin.isEmpty() && !score ? "Please fill your prediction" : null;
        if (error == null) addPrediction(account.id, m.get("match_id").getAsString(), teamWin, score ? home + "-" + away : "");
        JsonObject body = new JsonObject();
        body.addProperty("status", error == null ? 1 : 0);
        body.addProperty("msg", error == null ? "Your prediction has been saved" : error);
        return BackendServer.json(body);
    }

    /** The fields of a multipart/form-data body; ISO-8859-1 keeps one char per byte, so a file's bytes come back unchanged. */
    static Map<String, String> formFields(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        String type = String.valueOf(request.getHeader("Content-Type"));
        if (!type.contains("boundary=")) return fields;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : request.getBody().readString(StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int body = part.indexOf("\r\n\r\n");
            if (name.find() && body >= 0) fields.put(name.group(1), part.substring(body + 4, part.length() - 2));
        }
        return fields;
    }

    private MockResponse usersByMatch(HttpUrl url) {
        Store.Account viewer = store.accounts.get(String.valueOf(url.queryParameter("userId")));
        JsonArray data = new JsonArray();
        for (Prediction p : predictions) {
            Store.Account a = store.accounts.get(p.userId);
            if (a == null || !p.matchId.equals(url.queryParameter("matchId")) || !p.side().equals(url.queryParameter("teamName"))) continue;
            JsonObject row = user(a, "user_id", 1, 0);
            row.addProperty("is_follow", viewer != null && viewer.following.contains(a.id) ? 1 : 0);
            data.add(row);
        }
        return BackendServer.json(body(data));
    }

    /** Points of the finished matches of this week, month or year, highest first. */
    private MockResponse ranking(HttpUrl url) {
        LocalDate today = LocalDate.now();
        String type = String.valueOf(url.queryParameter("type"));
        LocalDate from = type.equals("week") ? today.with(DayOfWeek.MONDAY) : type.equals("month") ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        Map<String, Integer> total = new LinkedHashMap<>();
        for (Prediction p : predictions) {
            JsonObject m = matches.get(p.matchId);
            if (!finished(m) || dateOf(m).isBefore(from) || dateOf(m).isAfter(today) || !store.accounts.containsKey(p.userId)) continue;
            int[] pts = points(p);
            total.merge(p.userId, pts[0] + pts[1], Integer::sum);
        }
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(total.entrySet());
        rows.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : rows) {
            JsonObject row = user(store.accounts.get(e.getKey()), "user_id", 1, 0);
            row.addProperty("total_point", e.getValue());
            row.addProperty("top", data.size() + 1);
            data.add(row);
        }
        return BackendServer.json(body(data));
    }

    /** The predictions of publisherId on matches between dateFrom and dateTo, by league, with their points. */
    private MockResponse predictHistory(HttpUrl url) {
        String publisher = String.valueOf(url.queryParameter("publisherId"));
        LocalDate from = LocalDate.parse(String.valueOf(url.queryParameter("dateFrom"))), to = LocalDate.parse(String.valueOf(url.queryParameter("dateTo")));
        Map<JsonObject, JsonArray> byLeague = new LinkedHashMap<>();
        int totalPoint = 0;
        for (Prediction p : predictions) {
            JsonObject m = matches.get(p.matchId);
            if (!p.userId.equals(publisher) || dateOf(m).isBefore(from) || dateOf(m).isAfter(to)) continue;
            JsonObject log = new JsonObject();
            log.addProperty("log_id", String.valueOf(p.id));
            log.addProperty("match_id", p.matchId);
            log.addProperty("processed", finished(m) ? 1 : 0);
            for (int i = 0; i < 2; i++) {
                JsonObject team = m.getAsJsonObject(i == 0 ? "home" : "away").deepCopy();
                if (finished(m)) team.addProperty("score", m.getAsJsonArray("score").get(i).getAsInt());
                log.add(i == 0 ? "home_team" : "away_team", team);
            }
            int[] pts = finished(m) ? points(p) : null;
            JsonObject pr = new JsonObject();
            pr.addProperty("predict_team_win", p.side());
            pr.addProperty("predict_score", p.home == null ? "" : p.home + "-" + p.away);
            pr.addProperty("predict_team_win_status", pts == null ? "" : pts[0] > 0 ? "W" : "L");
            pr.addProperty("predict_score_status", pts == null || p.home == null ? "" : pts[1] > 0 ? "W" : "L");
            pr.addProperty("predict_team_win_point", pts == null ? 0 : pts[0]);
            pr.addProperty("predict_score_point", pts == null ? 0 : pts[1]);
            log.add("predict", pr);
            if (pts != null) totalPoint += pts[0] + pts[1];
            byLeague.computeIfAbsent(leagueOf.get(p.matchId), k -> new JsonArray()).add(log);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<JsonObject, JsonArray> e : byLeague.entrySet()) {
            JsonObject league = new JsonObject();
            league.add("league_id", e.getKey().get("league_id"));
            league.add("league_name", e.getKey().get("league_name"));
            league.add("match_detail", e.getValue());
            data.add(league);
        }
        Store.Account viewer = store.accounts.get(String.valueOf(url.queryParameter("userId")));
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("total_point", totalPoint);
        userInfo.addProperty("is_follow", viewer != null && viewer.following.contains(publisher) ? 1 : 0);
        JsonObject body = body(data);
        body.add("user_info", userInfo);
        return BackendServer.json(body);
    }
}
