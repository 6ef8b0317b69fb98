/*
 * Checks the rules in MatchDetail and FixtureList that the screens depend on. It covers match
 * status from the status text, whether a score counts, how a tip's line is worded for each side
 * and market, the result kinds, and which win, lose or draw icon a past fixture gets for the team
 * being judged.
 */
package plus.stream.footballtip.widget.soccer.model;

import com.soccer.gfb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The match rules the score rows, tip panels and head-to-head icons rest on. */
public class MatchDetailTest {

    @Test
    public void statusScoreAndTipRules() {
        MatchDetail m = new MatchDetail();
        m.statusText = "45'";
        assertEquals(MatchDetail.MatchStatus.LIVE, m.getMatchStatus());
        // A live match with no score yet counts as 0 - 0.
        assertTrue(m.hasValidScore());
        // By now the empty home score has been filled with "0" by the calls above, so these checks
        // change the match they inspect.
        assertEquals("0", m.homeFinalScore);
        m.statusText = "HT";
        assertEquals(MatchDetail.MatchStatus.OTHER, m.getMatchStatus());
        m.statusText = "";
        // The score must be cleared again because the live check above left "0" in it. With no
        // status and no score, the score is not valid.
        m.homeFinalScore = "";
        assertEquals(MatchDetail.MatchStatus.NOTSTART, m.getMatchStatus());
        assertFalse(m.hasValidScore());

        MatchDetail.Selection tip = new MatchDetail.Selection();
        tip.type = "ah";
        tip.side = "2";
        // Backing the other side turns the line round.
        assertEquals("Away (0.5)", tip.formatLine("Over", "Under", "Home", "Away", "-0.5"));
        // Side "2" negates the line: -0.5 becomes 0.5 and 1 becomes -1.
        assertEquals("Away (-1)", tip.formatLine("Over", "Under", "Home", "Away", "1"));
        // Side "1" keeps the line as given, here -0.5.
        tip.side = "1";
        assertEquals("Home (-0.5)", tip.formatLine("Over", "Under", "Home", "Away", "-0.5"));
        tip.type = "ou";
        // With type "ou" and side still "1", the first label, Over, is used and the line stays
        // 2.5.
        assertEquals("Over (2.5)", tip.formatLine("Over", "Under", "Home", "Away", "2.5"));
        tip.result = "";
        // Worked results: empty gives NOTSET, "0" gives LOSE, and "2" gives OTHER.
        assertEquals(MatchDetail.Selection.ResultKind.NOTSET, tip.getResult());
        tip.result = "0";
        assertEquals(MatchDetail.Selection.ResultKind.LOSE, tip.getResult());
        tip.result = "2";
        assertEquals(MatchDetail.Selection.ResultKind.OTHER, tip.getResult());
    }

    @Test
    public void headToHeadIconsFollowTheJudgedTeam() {
        FixtureList.Fixture f = new FixtureList.Fixture();
        f.homeTeam = "Chelsea";
        f.awayTeam = "Arsenal";
        f.score = "0 - 2";
        // Arsenal (home side of the shown match) won this one away; Chelsea lost it at home.
        assertEquals(R.drawable.ic_win, f.getResultIcon("home", "Arsenal", "Liverpool"));
        assertEquals(R.drawable.ic_lose, f.getResultIcon("home", "Chelsea", "Liverpool"));
        // With "away", the third argument is the judged team. It is Arsenal again, so the 0 - 2
        // away win still shows as a win.
        assertEquals(R.drawable.ic_win, f.getResultIcon("away", "Liverpool", "Arsenal"));
        f.score = "1 - 1";
        // A level score of 1 - 1 gives the draw icon.
        assertEquals(R.drawable.ic_draw, f.getResultIcon("away", "Liverpool", "Arsenal"));
    }
}
