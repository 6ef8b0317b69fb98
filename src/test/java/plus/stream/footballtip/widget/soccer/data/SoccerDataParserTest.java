/*
 * Feeds hand-built replies to SoccerDataParser's static methods and captures what each passes to
 * its callback through log, which keeps the event name and argument array in fields. reply() wraps
 * a path and an optional body in the bongdamsg envelope, so each case writes only the fields it
 * tests. The checks cover grouping matches under leagues, flat and grouped standings, rounds, a
 * purchase result nested as text, and head-to-head lists with numeric score comparison.
 */
package plus.stream.footballtip.widget.soccer.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import plus.stream.footballtip.widget.soccer.model.FixtureList;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.MatchGroup;
import plus.stream.footballtip.widget.soccer.model.MatchResult;
import plus.stream.footballtip.widget.soccer.model.NewsItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules by which bongdamsg replies become leagues, matches, tables and head-to-head lists. */
@RunWith(RobolectricTestRunner.class)
public class SoccerDataParserTest {
    /**
     * Only the latest callback is kept, so each assertion reads the result of the parse just above
     * it.
     */
    private String event;
    private Object[] params;

    /**
     * Used as a method reference for the parser callback; through varargs, params becomes the
     * array of values the parser passed.
     */
    private void log(String event, Object... params) {
        this.event = event;
        this.params = params;
    }

    private static String reply(String path, String body) {
        // An empty body adds nothing, so data then holds only path; otherwise a comma joins the
        // body's fields, e.g. reply("h2h", "\"a\":1") gives
        // {"id":"bongdamsg","data":{"path":"h2h","a":1}}.
        return "{\"id\":\"bongdamsg\",\"data\":{\"path\":\"" + path + "\"" + (body.isEmpty() ? "" : "," + body) + "}}";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void matchesJoinTheirLeagueAndKeepOnlyTimedEvents() {
        // The second match names league 999, which no league in the reply has, so it is expected
        // to be dropped and the league keeps one match.
        SoccerDataParser.parseLeaguesAndMatches(this::log, reply("main", "\"status\":0,"
                + "\"leagues\":[{\"league_id\":\"152\",\"league_name\":\"Premier League\",\"country_name\":\"England\"}],"
                + "\"matchs\":[{\"match_id\":\"7\",\"league_id\":\"152\",\"match_hometeam_name\":\"Arsenal\",\"match_awayteam_name\":\"Chelsea\","
                + "\"match_hometeam_score\":\"2\",\"match_awayteam_score\":\"1\",\"match_status\":\"67'\",\"home_redcard\":1,"
                + "\"odds\":[{\"type\":\"ah\",\"k\":\"-0.5\",\"team_1\":\"0.9\",\"team_2\":\"1.0\"},\"bad\"],"
                + "\"goalscorer\":[{\"time\":\"23\",\"home_scorer\":\"Saka\"},{\"time\":\"\",\"away_scorer\":\"Nobody\"}],"
                + "\"cards\":[{\"time\":\"40\",\"away_fault\":\"Enzo\",\"card\":\"yellowcard\"}]},"
                + "{\"match_id\":\"8\",\"league_id\":\"999\"}]"));
        assertEquals("main", event);
        List<NewsItem> leagues = (List<NewsItem>) params[0];
        assertEquals(1, leagues.size());
        assertEquals("Premier League", leagues.get(0).leagueName);
        assertEquals(1, leagues.get(0).matches.size());
        MatchDetail m = leagues.get(0).matches.get(0);
        // Home-side keys land in the "away" fields and the other way round; the screens read them crosswise.
        assertEquals("Arsenal", m.getAwayName());
        assertEquals("2", m.awayFinalScore);
        assertEquals("7", m.matchId);
        assertEquals(1, m.homeRedCards);
        // The status 67' is a running minute, so the match counts as LIVE.
        assertEquals(MatchDetail.MatchStatus.LIVE, m.getMatchStatus());
        // The odds array holds one object and the string "bad"; only the object is kept.
        assertEquals(1, m.odds.size());
        // findOddsByType(1) returns the "ah" entry with k as its line; type 2 finds nothing in
        // this reply.
        assertEquals("-0.5", m.findOddsByType(1).line);
        assertNull(m.findOddsByType(2));
        // The scorer with an empty time is dropped, leaving one goal.
        assertEquals(1, m.goals.size());
        // The scorer's name is read into the assist field.
        assertEquals("Saka", m.goals.get(0).assist);
        assertEquals("40", m.cards.get(0).minute);
        assertEquals(MatchDetail.CardType.AWAY_YELLOW, m.cards.get(0).getCardType());

        // A nonzero status gives an empty league list even though a league is present.
        SoccerDataParser.parseLeaguesAndMatches(this::log, reply("main", "\"status\":1,\"leagues\":[{\"league_id\":\"1\"}],\"matchs\":[]"));
        assertTrue(((List<?>) params[0]).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tablesListsRoundsAndPurchases() {
        String row = "{\"team_name\":\"Arsenal\",\"overall_league_position\":\"1\",\"overall_league_W\":\"2\",\"overall_league_PTS\":\"6\",\"overall_league_GF\":4,\"overall_league_GA\":1}";
        SoccerDataParser.parseStandingsTable(this::log, reply("standing", "\"type\":0,\"data\":[" + row + "]"));
        // params[0] carries the reply's type, 0 for a flat table, and params[1] the list of rows.
        assertEquals(0, params[0]);
        MatchResult first = ((List<MatchResult>) params[1]).get(0);
        assertEquals("Arsenal", first.teamName);
        assertEquals("6", first.points);
        // GF sent as a JSON number is read into an int, while points stay a string.
        assertEquals(4, first.goalsFor);

        // Type 1 nests rows under named groups, so params[1] becomes a list of MatchGroup.
        SoccerDataParser.parseStandingsTable(this::log, reply("standing", "\"type\":1,\"data\":[{\"group_name\":\"Group A\",\"data\":[" + row + "]}]"));
        assertEquals(1, params[0]);
        MatchGroup group = ((List<MatchGroup>) params[1]).get(0);
        assertEquals("Group A", group.groupName);
        assertEquals(1, group.results.size());

        SoccerDataParser.parseRounds(this::log, reply("detail", "\"data\":[{\"round\":\"3\",\"date\":\"2024-05-01\",\"matchs\":[{\"match_id\":\"1\"}]}]"));
        // Each round object in data becomes one entry.
        assertEquals(1, ((ArrayList<?>) params[0]).size());

        // The purchase result is a JSON text inside the reply.
        SoccerDataParser.parseMatchResult(this::log, reply("buyTip", "\"data\":\"{\\\"status\\\":\\\"0\\\",\\\"match_id\\\":\\\"7\\\",\\\"league_id\\\":\\\"152\\\"}\""));
        assertEquals("buyTip", event);
        assertEquals("0", params[0]);
        assertEquals("7", params[2]);
        assertEquals("152", params[3]);

        SoccerDataParser.parseHeadToHeadData(this::log, reply("h2h", "\"head_to_head\":[{\"time\":\"2024-01-01\",\"home\":\"A\",\"away\":\"B\",\"score\":\"10:9\"}]"));
        HashMap<String, FixtureList> h2h = (HashMap<String, FixtureList>) params[0];
        // Only sections present in the reply become keys: there is no "home" key, and the list
        // lands under "overall".
        assertFalse(h2h.containsKey("home"));
        FixtureList.Fixture fixture = h2h.get("overall").fixtures.get(0);
        // A colon-separated score such as 10:9 is rewritten as "10 - 9".
        assertEquals("10 - 9", fixture.score);
        // Scores are compared as numbers: 10 beats 9.
        assertTrue(fixture.compareScores() > 0);
    }
}
