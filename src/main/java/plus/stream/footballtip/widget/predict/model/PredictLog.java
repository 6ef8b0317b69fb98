/*
 * One past prediction from the history response: both teams, their scores, the user's picked team
 * and score, and a status and points per pick.
 */
package plus.stream.footballtip.widget.predict.model;

import plus.stream.footballtip.util.TextFormatter;

public class PredictLog {
    public String logId;
    public String matchId;
    public String homeName;
    public String homeFlag;
    public int homeScore;
    public String awayName;
    public String awayFlag;
    public int awayScore;
    public String predictTeam;
    public String predictScore;
    public String teamStatus;
    public String scoreStatus;
    public int teamPoint;
    public int scorePoint;

    public boolean hasPredictTeam() {
        return !TextFormatter.isBlank(predictTeam);
    }

    public boolean hasPredictScore() {
        return !TextFormatter.isBlank(predictScore);
    }

    /**
     * Only predictTeam equal to "home", ignoring case, counts as a home pick; any other non-blank
     * value does not.
     */
    public boolean isPredictedHome() {
        return hasPredictTeam() && "home".equalsIgnoreCase(predictTeam);
    }
}
