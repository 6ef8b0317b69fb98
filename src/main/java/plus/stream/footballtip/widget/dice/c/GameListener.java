package plus.stream.footballtip.widget.dice.c;

import plus.stream.footballtip.widget.dice.d.Bet;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.TeamInfo;

/**
 * Listener for game updates; each method receives one kind of incoming value, with separate
 * methods for a first value and its later updates.
 */
public interface GameListener {
    void clearAll();
    void onBet(Bet bet);
    void onDiceTable(DiceTable dt);
    void onDiceTableUpdate(DiceTable dt);
    void onIntArray(int[] iArr);
    void onIntValue(int i);
    void onLongArray(long[] jArr);
    void onLongArrayUpdate(long[] jArr);
    void onLongUpdate(long j);
    void onLongValue(long j);
    void onString(String string);
    void onTeamInfo(TeamInfo dt);

}
