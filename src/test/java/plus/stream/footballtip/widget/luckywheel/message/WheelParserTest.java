/*
 * Feeds raw JSON replies to the wheel message parser and to the filter that decides which socket
 * messages reach the wheel. Each parse method reports through the EventLogger, which here only
 * records the params array of each event in order. The assertions therefore read the parsed values
 * by position.
 */
package plus.stream.footballtip.widget.luckywheel.message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.luckywheel.item.WheelItem;
import plus.stream.footballtip.widget.tracking.EventLogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WheelParserTest {
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Ignores the event name and keeps only the params, so events.get(n) is the n-th message that
     * produced an event.
     */
    private final EventLogger logger = (event, params) -> events.add(params);

    @Test
    public void initGivesItemsAndSettingsWithMissingNumbersAsZero() {
        WheelParser.parseInit("{\"id\":\"vongquay_init_response\",\"items\":[{\"id\":3,\"name\":\"500 coins\",\"order_num\":2}],"
                + "\"spin_round\":5,\"spin_cost\":500,\"link_share\":\"http://x/\"}", logger);
        // Position 0 holds the item list and positions 1 to 5 hold the settings. Numbers missing
        // from the reply come out as 0, for example the two zeros between spin_round 5 and
        // spin_cost 500.
        Object[] init = events.get(0);
        WheelItem item = ((List<WheelItem>) init[0]).get(0);
        assertEquals(3, item.itemId);
        // The item has no icon field, and a missing string becomes "", not null.
        assertEquals("", item.iconUrl);
        assertArrayEquals(new Object[]{5, 0, 0, 500, "http://x/"}, new Object[]{init[1], init[2], init[3], init[4], init[5]});
        // An init reply without items logs nothing, so the count stays at 1.
        WheelParser.parseInit("{\"id\":\"vongquay_init_response\"}", logger);
        assertEquals(1, events.size());
    }

    @Test
    public void spinReadsTheTopLevelStatusAndNeedsItsData() {
        WheelParser.parseSpin("{\"id\":\"vongquay_spin_response\",\"status\":-2,\"data\":{\"msg\":\"Not enough coins\"}}", logger);
        // The status is read from the top level and the message from data. The absent numbers
        // become 0 and the absent string becomes "".
        assertArrayEquals(new Object[]{-2, 0, 0, "Not enough coins", ""}, events.get(0));
        // A spin reply without data logs nothing, which is why the free-spin event lands at index
        // 1.
        WheelParser.parseSpin("{\"id\":\"vongquay_spin_response\",\"status\":0}", logger);
        WheelParser.parseFreeSpinMessage("{\"id\":\"vongquay_addFreeSpin_response\",\"freeSpin\":2,\"msg\":\"ok\"}", logger);
        assertArrayEquals(new Object[]{2, "ok"}, events.get(1));
    }

    @Test
    public void onlyWheelRepliesAndBalanceGoToTheWheel() {
        assertTrue(WheelShare.isWheelMessage("{\"id\":\"vongquay_getFreeSpin_response\"}"));
        assertTrue(WheelShare.isWheelMessage("{\"id\":\"newbalance\"}"));
        assertFalse(WheelShare.isWheelMessage("{\"id\":\"txResult\"}"));
        // The filter goes by the JSON id field, so a bare string naming a wheel reply is rejected.
        assertFalse(WheelShare.isWheelMessage("vongquay_spin_response"));
    }
}
