package plus.stream.footballtip.widget.dice.d;

import plus.stream.footballtip.feed.TipItem;

/**
 * Feed item that carries a win amount.
 */
public class Timestamped extends TipItem
{
    public long winAmount;
}
