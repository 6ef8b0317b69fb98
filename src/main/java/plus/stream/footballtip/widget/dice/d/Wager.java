/*
 * Feed item carrying a jackpot amount and a type string.
 */
package plus.stream.footballtip.widget.dice.d;

import plus.stream.footballtip.feed.TipItem;

public class Wager extends TipItem
{
    public long jackpotAmount;
    public String type;
}
