/*
 * Holds one bet: a token, the chosen BetSide and an amount, each given to the constructor.
 */
package plus.stream.footballtip.widget.dice.d;

import plus.stream.footballtip.widget.dice.util.ChipConfig;

public class Bet
{
    ChipConfig.BetSide choice;
    long amount;
    String token;

    public Bet(String token, ChipConfig.BetSide choice, long amount)
    {
        this.token = token;
        this.choice = choice;
        this.amount = amount;
    }
}
