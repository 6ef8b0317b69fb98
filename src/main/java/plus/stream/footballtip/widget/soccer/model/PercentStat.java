/*
 * Holds one labelled statistic as home and away percentage strings.
 */
package plus.stream.footballtip.widget.soccer.model;

import java.io.Serializable;

public class PercentStat implements Serializable {
    public String label;
    public String homeValue;
    public String awayValue;

    /**
     * Drops "%" and parses, so "55%" gives 55; null or non-numeric text gives 0.
     */
    public int getHomeValue() {
        try {
            return Integer.parseInt(homeValue.replace("%", ""));
        } catch (Exception ex) {
            return 0;
        }
    }

    public int getAwayValue() {
        try {
            return Integer.parseInt(awayValue.replace("%", ""));
        } catch (Exception ex) {
            return 0;
        }
    }
}
