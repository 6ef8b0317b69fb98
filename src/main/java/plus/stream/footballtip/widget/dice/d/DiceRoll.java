/*
 * Holds one recorded dice roll: table and roll ids, bet side, stake, return and win amounts,
 * creation time and the dice values.
 */
package plus.stream.footballtip.widget.dice.d;

import java.util.ArrayList;

import plus.stream.footballtip.widget.dice.util.ChipConfig;

public class DiceRoll
{
    public String tableId;
    public String id;
    public ChipConfig.BetSide side;
    public long amount;
    public long amountReturn;
    public long amountWin;
    public String dateCreated;
    public ArrayList<Integer> dice = new ArrayList();

    public String describeRoll() {
        String text = "";
        // Only three-die rolls are described; dice 2, 5, 6 give "2-5-6  13", and any other count
        // gives an empty string.
        if (this.dice.size() == 3) {
            text = text + this.dice.get(0);
            text = text + "-";
            text = text + this.dice.get(1);
            text = text + "-";
            text = text + this.dice.get(2);
            text = text + "  ";
            text = text + (this.dice.get(0).intValue() + this.dice.get(1).intValue() + this.dice.get(2).intValue());
        }
        return text;
    }
}
