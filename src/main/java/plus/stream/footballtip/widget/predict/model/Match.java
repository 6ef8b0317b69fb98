package plus.stream.footballtip.widget.predict.model;

import java.io.Serializable;

/**
 * One match of the prediction list; Serializable so it travels in the detail screen's Bundle.
 */
public class Match implements Serializable {
    public String matchId;
    public String time;
    public String date;
    public int status;
    public String leagueName;
    public String round;

    public String teamAName;
    public String teamALogo;
    public int homeScore;
    public int homeUserPredict;
    public int homeRatio;
    public String teamAOdd;

    public String teamBName;
    public String teamBLogo;
    public int awayScore;
    public int awayUserPredict;
    public int awayRatio;
    public String teamBOdd;

    public String winner;
    public String myPredict;
    public int predictStatus;

    public String getRound() {
        return round;
    }

    public int getPercent(boolean home) {
        return home ? homeRatio : awayRatio;
    }

    // The user's predicted goals for one side ("2-1" gives "2" for home), or "Win" for a winner-only prediction.
    public CharSequence getPredictionText(boolean home) {
        // Only an exact "a-b" form is split; "2", "" or "1-2-3" fall through to the winner check.
        if (myPredict != null && myPredict.split("-").length == 2)
            return myPredict.split("-")[home ? 0 : 1].trim();
        // Gives "Win" only when winner is "home" or "away" for this side; any other value, null
        // included, gives an empty text.
        return (home ? "home" : "away").equals(winner) ? "Win" : "";
    }
}
