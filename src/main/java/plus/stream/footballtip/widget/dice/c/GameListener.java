/*
 * Declares the callbacks a game listener receives: bets, full dice tables and their updates, int
 * and long values or arrays with update variants, strings and team info, plus a request to clear
 * everything.
 */
package plus.stream.footballtip.widget.dice.c;

import plus.stream.footballtip.widget.dice.d.Bet;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.TeamInfo;

public interface GameListener {
    void clearAll();
    void onBet(Bet bet);
    void onDiceTable(DiceTable dt);
    void onDiceTableUpdate(DiceTable dt);
    void onIntArray(int[] dices);
    void onIntValue(int value);
    void onLongArray(long[] bets);
    void onLongArrayUpdate(long[] bets);
    void onLongUpdate(long amount);
    void onLongValue(long winAmount);
    void onString(String string);
    void onTeamInfo(TeamInfo dt);

}
