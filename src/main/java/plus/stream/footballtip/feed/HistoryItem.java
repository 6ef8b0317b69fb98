/*
 * A read-only record of eight strings for one row of bought-tip history, set once by the
 * constructor and read through getters; it is not Parcelable. HistoryFragment fills it from the
 * JSON fields start_date, type, match_name, proportion, guess, predict, score and status.
 */
package plus.stream.footballtip.feed;

/**
 * One bought tip of the tip history list (football/historybuytip).
 */
public class HistoryItem {
    private String time;
    private String type;
    private String match;
    private String odd;
    private String guess;
    private String prediction;
    private String score;
    private String status;

    /**
     * All eight parameters are strings, so a swapped pair still compiles; HistoryFragment passes
     * them in exactly this order.
     */
    public HistoryItem(String time, String type, String match, String odd, String guess, String prediction, String score, String status) {
        this.time = time;
        this.type = type;
        this.match = match;
        this.odd = odd;
        this.guess = guess;
        this.prediction = prediction;
        this.score = score;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getMatch() {
        return match;
    }

    public String getOdd() {
        return odd;
    }

    public String getGuess() {
        return guess;
    }

    public String getPrediction() {
        return prediction;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }
}
