package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class MatchResult {
    public String summary;
    public String note;
    public String date;
    public String stage;
    public String venue;
    public String city;
    public String referee;
    public String teamName;
    public int homeScore;
    public int awayScore;

    /**
     * Returns away minus home as text, so a 2-1 home win gives "-1" and a 1-3 home loss gives "2".
     */
    public String getGoalDifference() {
        return (awayScore - homeScore) + "";
    }

    /**
     * Strips HTML from summary using the legacy mode on API 24+ and the single-argument call
     * before it.
     */
    public String getSummaryText() {
        Spanned r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            r = Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY);
        } else {
            r = Html.fromHtml(summary);
        }
        return r + "".trim();
    }
}
