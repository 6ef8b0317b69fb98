package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

public class NewsItem {
    public String title;
    public String subtitle;
    public String html;
    public String note;
    public ArrayList<MatchDetail> matches;
    public String author;
    public boolean highlighted;

    /**
     * Empty text is treated as no note, so callers only need to check for null.
     */
    public String getNote() {
        return (note == null || note.equals("")) ? null : note;
    }

    /**
     * Strips HTML from html using the legacy mode on API 24+ and the single-argument call before
     * it.
     */
    public String getPlainText() {
        Spanned r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            r = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            r = Html.fromHtml(html);
        }
        return r + "".trim();
    }
}
