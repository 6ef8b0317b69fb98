package plus.stream.footballtip.widget.dice.d;

import java.util.List;

import plus.stream.footballtip.feed.TipItem;

public class Leaderboard
{
    public double totalBet;
    public double totalReturn;
    public List<Ranking> bets;
    public String type;
    public String tableId;


    /**
     * One bet in a table's detail: its time, id, amount and amount returned.
     */
    public static class Ranking extends TipItem
    {
        public String betId;
        public String time;
        public double amountReturn;
        public double amount;
    }
}
