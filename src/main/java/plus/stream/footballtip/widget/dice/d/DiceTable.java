/*
 * Holds the state of a dice table: its id, seconds left, jackpot, legal bet amounts, per-round
 * side history, tai and xiu volumes and counts, and raw roll history. buildGrid turns the newest
 * roll history into a fixed 10x3 array.
 */
package plus.stream.footballtip.widget.dice.d;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.dice.util.ChipConfig;

public class DiceTable {
    public long jackpotValue;
    public List<ChipConfig.BetSide> roundHistory;
    public String tableId;
    public int secondsLeft;
    public List<Integer> legalBetAmounts;
    public List<int[]> history;

    public int xiuCount;
    public int taiCount;
    public int xiuVolume;
    public int taiVolume;


    public DiceTable(int taiVolume, int xiuVolume, int taiCount, int xiuCount) {

        // The lists start empty rather than null.
        this.legalBetAmounts = new ArrayList();
        this.roundHistory = new ArrayList();
        this.history = new ArrayList();
        this.taiVolume = taiVolume;
        this.xiuVolume = xiuVolume;
        this.taiCount = taiCount;
        this.xiuCount = xiuCount;
    }

    /**
     * The list arguments are stored as given, replacing the empty lists set by the four-argument
     * constructor, so passing null leaves the field null.
     */
    public DiceTable(String tableId, int secondsLeft, int taiVolume, int xiuVolume, int taiCount, int xiuCount, List<Integer> legalBetAmounts, List<ChipConfig.BetSide> roundHistory, List<int[]> history, long jackpotValue) {
        this(taiVolume, xiuVolume, taiCount, xiuCount);
        this.tableId = tableId;
        this.secondsLeft = secondsLeft;
        this.legalBetAmounts = legalBetAmounts;
        this.roundHistory = roundHistory;
        this.history = history;
        this.jackpotValue = jackpotValue;
    }

    // Fills the 10x3 grid bottom-up with the last history entries, newest last
    public int[][] buildGrid() {
        // Rows not filled from history stay all zeros; with 4 history entries, rows 6 to 9 hold
        // entries 0 to 3 and rows 0 to 5 are zero.
        int[][] elements = (int[][]) Array.newInstance(Integer.TYPE, new int[]{10, 3});
        int i = elements.length - 1;
        if (this.history != null) {
            for (int wi = this.history.size() - 1; wi > -1 && i >= 0; i--, wi--) {
                int[] arr = this.history.get(wi);
                // Only four-element entries are copied, without their first element; an entry of
                // another length still uses up a row, leaving it zero.
                if (arr.length == 4) {
                    elements[i] = new int[]{arr[1], arr[2], arr[3]};
                }
            }
        }
        return elements;
    }


}
