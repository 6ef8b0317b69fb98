/*
 * Feeds raw JSON replies to the prediction parser and checks the events it logs. The logger
 * records each event's name and params in two lists, so index n in both refers to the n-th event.
 * One match fixture is reused across tests, with and without its prediction log.
 */
package plus.stream.footballtip.widget.predict.parser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.widget.predict.model.League;
import plus.stream.footballtip.widget.predict.model.Match;
import plus.stream.footballtip.widget.predict.model.PredictLog;
import plus.stream.footballtip.widget.predict.model.RankedUser;
import plus.stream.footballtip.widget.tracking.EventLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ResponseParserTest {
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Names and params are appended together, so the two lists always stay the same length.
     */
    private final EventLogger logger = (event, params) -> {
        names.add(event);
        events.add(params);
    };

    /**
     * Home user_predict is 3, while the logged guess is "0-1" for away. These differ, so each
     * assertion shows which source it reads.
     */
    private static final String MATCH = "{\"match_id\":\"7\",\"match_status\":2,\"match_round\":\"R1\",\"predict_status\":1,"
            + "\"home_team\":{\"name\":\"A\",\"score\":2,\"user_predict\":3,\"ratio\":75,\"odds\":\"1.5\"},"
            + "\"away_team\":{\"name\":\"B\",\"score\":1,\"user_predict\":1,\"ratio\":25},"
            + "\"predict_log\":{\"predict_team\":\"away\",\"predict_score\":\"0-1\"}}";

    @Test
    public void matchListIsLeaguesEachFollowedByItsMatchesUpToABrokenLeague() {
        // League 3 has no name and stops the parse. Rows are therefore L1, its one match and L2,
        // while L4 is never read. L2 has no match list, yet it still adds a header row.
        ResponseParser.parseMatchList(logger, "{\"status\":1,\"data\":[{\"league_id\":\"1\",\"league_name\":\"L1\",\"list_match\":[" + MATCH + "]},"
                + "{\"league_id\":\"2\",\"league_name\":\"L2\"},{\"league_id\":\"3\"},{\"league_name\":\"L4\"}]}");
        List<?> rows = (List<?>) events.get(0)[0];
        assertEquals(3, rows.size());
        assertEquals("L1", ((League) rows.get(0)).leagueName);
        Match match = (Match) rows.get(1);
        assertEquals("A", match.teamAName);
        assertEquals(3, match.homeUserPredict);
        // False selects the away side's ratio, 25.
        assertEquals(25, match.getPercent(false));
        assertEquals("away", match.winner);
        // The text comes from predict_score "0-1": true gives the home part "0", false gives the
        // away part "1".
        assertEquals("0", match.getPredictionText(true));
        assertEquals("1", match.getPredictionText(false));
        assertEquals("L2", ((League) rows.get(2)).leagueName);
    }

    @Test
    public void detailWithoutStatusIsDroppedAndPredictionReplyKeepsStatusAndMessage() {
        // A reply without a status logs nothing.
        ResponseParser.parseMatchDetail(logger, "{\"data\":" + MATCH + "}");
        assertTrue(events.isEmpty());
        // Without a prediction log there is no guess, and the prediction text is "" rather than
        // null.
        ResponseParser.parseMatchDetail(logger, "{\"status\":0,\"data\":" + MATCH.replace(",\"predict_log\":{\"predict_team\":\"away\",\"predict_score\":\"0-1\"}", "") + "}");
        Match match = (Match) events.get(0)[0];
        assertNull(match.myPredict);
        assertEquals("", match.getPredictionText(true));
        // A reply with no status reports -1, alongside the message.
        ResponseParser.parsePrediction(logger, "{\"msg\":\"saved\"}");
        assertEquals(-1, events.get(1)[0]);
        assertEquals("saved", events.get(1)[1]);
    }

    @Test
    public void historyGivesRowsPointsAndFollowOrOnlyTheRowsOnAJsonError() {
        // The away team has no score field, and the prediction has no score fields.
        String log = "{\"log_id\":\"1\",\"home_team\":{\"name\":\"A\",\"score\":2},\"away_team\":{\"name\":\"B\"},"
                + "\"predict\":{\"predict_team_win\":\"home\",\"predict_team_win_status\":\"W\",\"predict_team_win_point\":1}}";
        ResponseParser.parsePredictHistory(logger, "{\"data\":[{\"league_name\":\"L1\",\"match_detail\":[" + log + "]}],\"user_info\":{\"total_point\":\"4\",\"is_follow\":1}}");
        Object[] history = events.get(0);
        // Three params: the rows, the total points as a string, and the follow flag.
        assertEquals(3, history.length);
        List<?> rows = (List<?>) history[0];
        // League headers appear in the rows as plain strings, each followed by its match logs.
        assertEquals("L1", rows.get(0));
        PredictLog row = (PredictLog) rows.get(1);
        // A missing score reads as -1.
        assertEquals(-1, row.awayScore);
        assertTrue(row.isPredictedHome());
        assertFalse(row.hasPredictScore());
        assertEquals("4", history[1]);
        assertEquals(1, history[2]);

        // The second data element is a number, not an object, so the parse fails at it. Only the
        // rows read so far are logged: one header and one log, as a single param.
        ResponseParser.parsePredictHistory(logger, "{\"data\":[{\"league_name\":\"L1\",\"match_detail\":[" + log + "]}, 5]}");
        assertEquals(1, events.get(1).length);
        assertEquals(2, ((List<?>) events.get(1)[0]).size());
    }

    @Test
    public void rankingAndBackersReadTheirFlags() {
        ResponseParser.parseRanking(logger, "{\"data\":[{\"user_id\":\"101\",\"total_point\":4,\"top\":1},{\"user_id\":\"102\"}]}");
        List<RankedUser> ranking = (List<RankedUser>) events.get(0)[0];
        assertEquals(4, ranking.get(0).totalPoint);
        // A user without "top" gets rank 0.
        assertEquals(0, ranking.get(1).rank);
        ResponseParser.parseUserList(logger, "{\"data\":[{\"user_id\":\"101\",\"is_follow\":1},{\"user_id\":\"102\"}]}");
        List<TipItem> users = (List<TipItem>) events.get(1)[0];
        // is_follow 1 means already followed, so canFollow is false. A user without the field can
        // be followed.
        assertFalse(users.get(0).canFollow);
        assertTrue(users.get(1).canFollow);
        // Index 1 matches the params read just above.
        assertEquals("list_user_predict", names.get(1));
    }
}
