package plus.stream.footballtip.widget.dice.d;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.dice.util.ChipConfig;

public class DiceTable {
    public long timestamp;
    public List<ChipConfig.BetSide> rolls;
    public String tableId;
    public int round;
    public List<Integer> values;
    public List<int[]> history;

    public int dieFour;
    public int dieThree;
    public int dieTwo;
    public int dieOne;


    public DiceTable(int dieOne, int dieTwo, int dieThree, int dieFour) {

        this.values = new ArrayList();
        this.rolls = new ArrayList();
        this.history = new ArrayList();
        this.dieOne = dieOne;
        this.dieTwo = dieTwo;
        this.dieThree = dieThree;
        this.dieFour = dieFour;
    }

    /**
     * The list arguments are stored as given, replacing the empty lists set by the four-dice
     * constructor, so passing null leaves the field null.
     */
    public DiceTable(String tableId, int round, int dieOne, int dieTwo, int dieThree, int dieFour, List<Integer> values, List<ChipConfig.BetSide> rolls, List<int[]> history, long timestamp) {
        this(dieOne, dieTwo, dieThree, dieFour);
        this.tableId = tableId;
        this.round = round;
        this.values = values;
        this.rolls = rolls;
        this.history = history;
        this.timestamp = timestamp;
    }

    // Fills the 10x3 grid bottom-up with the last history entries, newest last
    public int[][] buildGrid() {
        // Each row holds three die values taken from a four-element history entry, skipping its
        // first element; rows left unfilled stay all zeros.
        int[][] elements = (int[][]) Array.newInstance(Integer.TYPE, new int[]{10, 3});
        int i = elements.length - 1;
        if (this.history != null) {
            // Walks history from newest to oldest while filling rows from the bottom, so the
            // newest entry lands in row 9; with 12 entries only the last 10 are shown, with 4
            // entries rows 0 to 5 stay empty.
            for (int wi = this.history.size() - 1; wi > -1 && i >= 0; i--, wi--) {
                int[] arr = this.history.get(wi);
                // Entries of any length other than four are skipped, but that row is still used up
                // and stays zeros.
                if (arr.length == 4) {
                    elements[i] = new int[]{arr[1], arr[2], arr[3]};
                }
            }
        }
        return elements;
    }


}
