/*
 * Calls each DiceMessageParser entry point on JSON strings and reads what reaches the logger. The
 * logger keeps each event's parameter array in order, and a test looks at index 0 of that array or
 * further in. Parsed messages deliver their model objects, and messages that are malformed or miss
 * a required field deliver no event at all.
 */
package plus.stream.footballtip.widget.dice.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.dice.d.DiceRoll;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.Leaderboard;
import plus.stream.footballtip.widget.tracking.EventLogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiceMessageParserTest {
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Keeps only the parameter arrays and ignores the event name.
     */
    private final EventLogger logger = (event, params) -> events.add(params);

    /**
     * The first %s adds roundHistory entries and the second adds further fields, so one template
     * serves both the complete message and the message with a field missing.
     */
    private static final String ROUND = "{\"id\":\"txNewRound\",\"tableId\":\"1002\",\"timeLeft\":30,\"taiVolume\":500,\"xiuVolume\":100,"
            + "\"countTai\":2,\"countXiu\":1,\"legalBetAmount\":[100,500],\"roundHistory\":[\"tai\",\"XIU\",\"\"%s]%s}";

    @Test
    public void roundStateMapsSidesAndKeepsOneSlotPerDetailEntry() {
        DiceMessageParser.parseRoundState(logger, String.format(ROUND, ",\"TAI\"", ",\"roundDetailHistory\":[[1001,6,5,4],[7]]"));
        DiceTable table = (DiceTable) events.get(0)[0];
        assertEquals("1002", table.tableId);
        assertEquals(30, table.secondsLeft);
        assertEquals(500, table.taiVolume);
        assertEquals(1, table.xiuCount);
        // Sides are matched regardless of case, and an empty entry maps to XIU: "tai", "XIU", ""
        // and "TAI" become TAI, XIU, XIU, TAI.
        assertEquals("[TAI, XIU, XIU, TAI]", table.roundHistory.toString());
        assertArrayEquals(new int[]{1001, 6, 5, 4}, table.history.get(0));
        // The short entry [7] still keeps its slot, as four zeros.
        assertArrayEquals(new int[4], table.history.get(1));
        assertEquals(0, table.jackpotValue);
        // The chart reads the ten latest sessions, newest at the bottom.
        assertArrayEquals(new int[]{6, 5, 4}, table.buildGrid()[8]);
        assertArrayEquals(new int[3], table.buildGrid()[9]);
    }

    @Test
    public void messagesMissingARequiredFieldAreDropped() {
        // Removing countXiu alone drops the whole round.
        DiceMessageParser.parseRoundState(logger, String.format(ROUND, "", "").replace("\"countXiu\":1,", ""));
        // A result with two dice is dropped.
        DiceMessageParser.parseDice(logger, "{\"id\":\"txResult\",\"dices\":[1,2]}");
        DiceMessageParser.parseWinValue(logger, "{\"id\":\"txWin\"}");
        DiceMessageParser.parseMessage(logger, "not json");
        assertTrue(events.isEmpty());
        // An unparseable message yields an empty id.
        assertEquals("", DiceMessageParser.parseId("not json"));
    }

    @Test
    public void betValuesAndJackpotDefaultMissingSidesToZero() {
        DiceMessageParser.parseBetValues(logger, "{\"id\":\"txMyBetValue\",\"xiuValue\":300}");
        DiceMessageParser.parseJackpotTotals(logger, "{\"id\":\"txJackpot\",\"total\":9000}");
        // Totals are ordered {tai, xiu}, and a missing side is 0.
        assertArrayEquals(new long[]{0, 300}, (long[]) events.get(0)[0]);
        assertArrayEquals(new long[]{9000, 0}, (long[]) events.get(1)[0]);
    }

    @Test
    public void betHistoryKeepsARollWithoutDiceAndJackpotWinnersAddUp() {
        DiceMessageParser.parseBetHistory(logger, "{\"id\":\"txhistoryResponse\",\"data\":[{\"id\":\"1\",\"tableid\":\"1001\",\"type\":\"tai\","
                + "\"amount\":100,\"amount_return\":198,\"amount_win\":98,\"date_create\":\"d\",\"table_result\":[6,5,4]},"
                + "{\"id\":\"2\",\"tableid\":\"1001\",\"type\":\"xiu\",\"amount\":100,\"amount_return\":0,\"amount_win\":0,\"date_create\":\"d\"}]}");
        List<DiceRoll> rolls = (List<DiceRoll>) events.get(0)[0];
        assertEquals(ChipConfig.BetSide.TAI, rolls.get(0).side);
        // The roll is described as the dice joined by "-", two spaces, then their sum: 6+5+4 gives
        // 15.
        assertEquals("6-5-4  15", rolls.get(0).describeRoll());
        // A bet without table_result keeps its roll as three zeros.
        assertEquals("0-0-0  0", rolls.get(1).describeRoll());

        DiceMessageParser.parseJackpotWinners(logger, "{\"id\":\"txJackpotHistoryResponse\",\"tableId\":\"1005\",\"time\":\"t\",\"type\":\"tai\","
                + "\"data\":[{\"receive_jackpot\":100,\"isvip\":1},{\"receive_jackpot\":250}]}");
        Object[] jackpot = events.get(1);
        assertEquals("1005", jackpot[0]);
        // Index 3 holds the jackpot total across winners, 100 + 250 = 350, as a long. Index 4
        // holds the winners, including the one without isvip.
        assertEquals(350L, jackpot[3]);
        assertEquals(2, ((List<?>) jackpot[4]).size());
    }

    @Test
    public void tableDetailIsDeliveredEvenWhenItsListIsBroken() {
        DiceMessageParser.parseRoundHistory(logger, "{\"id\":\"txTableDetailResponse\",\"tableid\":\"1001\",\"total_return\":198,\"total_amount\":100,"
                + "\"data\":[{\"displayname\":\"A\",\"amount\":100,\"amount_return\":198}, 5]}");
        Leaderboard detail = (Leaderboard) events.get(0)[0];
        assertEquals("1001", detail.tableId);
        assertEquals(198, detail.totalReturn, 0);
        // The list entry 5 is not an object and is skipped. The totals and the valid bet are still
        // delivered.
        assertEquals(1, detail.bets.size());
        assertEquals("A", detail.bets.get(0).displayName);
    }
}
