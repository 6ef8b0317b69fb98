package plus.stream.footballtip.widget.dice.d;

import java.util.List;

import plus.stream.footballtip.feed.TipItem;

public class Leaderboard
{
    public double maxScore;
    public double minScore;
    public List<Ranking> entries;
    public String subtitle;
    public String title;


    /**
     * One leaderboard row with the player's name and a range of values.
     */
    public static class Ranking extends TipItem
    {
        public String note2;
        public String playerName;
        public double minValue;
        public double maxValue;
    }
}
