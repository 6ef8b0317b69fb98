package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class MatchResult {
    public String teamName;
    public String lost;
    public String countryName;
    public String played;
    public String position;
    public String won;
    public String points;
    public String drawn;
    public int goalsAgainst;
    public int goalsFor;

    /**
     * Returns goalsFor minus goalsAgainst as text, so 1 for and 2 against gives "-1" and 3 for and 1
     * against gives "2".
     */
    public String getGoalDifference() {
        return (goalsFor - goalsAgainst) + "";
    }

    /**
     * Strips HTML from teamName using the legacy mode on API 24+ and the single-argument call
     * before it.
     */
    public String getTeamNameText() {
        Spanned r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            r = Html.fromHtml(teamName, Html.FROM_HTML_MODE_LEGACY);
        } else {
            r = Html.fromHtml(teamName);
        }
        return r + "".trim();
    }
}
