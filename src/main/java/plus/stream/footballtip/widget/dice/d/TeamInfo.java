/*
 * Feed item carrying a text content and a time string.
 */
package plus.stream.footballtip.widget.dice.d;

import plus.stream.footballtip.feed.TipItem;

public class TeamInfo extends TipItem
{
    public String content;
    public String time;

}
