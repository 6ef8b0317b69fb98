package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

public class Report {
    public String date;
    public ArrayList<MatchDetail> matches;
    public String roundName;

    /**
     * Strips HTML from roundName using the legacy mode on API 24+ and the single-argument call
     * before it.
     */
    public String getPlainText() {
        Spanned r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            r = Html.fromHtml(roundName, Html.FROM_HTML_MODE_LEGACY);
        } else {
            r = Html.fromHtml(roundName);
        }
        return r + "".trim();
    }
}
