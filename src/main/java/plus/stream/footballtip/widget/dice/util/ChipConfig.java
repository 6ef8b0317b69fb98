package plus.stream.footballtip.widget.dice.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Bet sides of the dice table and the chip values of the current round.
 */
public class ChipConfig {
    // Replaced by the legal bet amounts of each new round.
    public static List<Integer> chipValues = new ArrayList<>();

    /**
     * TAI and XIU map to the strings "tai" and "xiu"; DiceNohuPopup compares the side with "tai".
     */
    public enum BetSide {
        TAI("tai"),
        XIU("xiu");

        private final String value;

        BetSide(String value) {
            this.value = value;
        }

        // The "type" sent with a bet.
        public String getType() {
            return value;
        }

        public String getValue() {
            return value;
        }
    }
}
