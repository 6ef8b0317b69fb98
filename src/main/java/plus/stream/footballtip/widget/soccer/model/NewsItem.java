package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

public class NewsItem {
    public String countryName;
    public String countryId;
    public String leagueName;
    public String flagUrl;
    public ArrayList<MatchDetail> matches;
    public String leagueId;
    public boolean onSeason;

    /**
     * Empty text is treated as no flag URL, so callers only need to check for null.
     */
    public String getFlagUrl() {
        return (flagUrl == null || flagUrl.equals("")) ? null : flagUrl;
    }

    /**
     * Strips HTML from leagueName using the legacy mode on API 24+ and the single-argument call
     * before it.
     */
    public String getPlainText() {
        Spanned r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            r = Html.fromHtml(leagueName, Html.FROM_HTML_MODE_LEGACY);
        } else {
            r = Html.fromHtml(leagueName);
        }
        return r + "".trim();
    }
}
