/*
 * Turns numbers and message text into display form: US-style number grouping, compact K/M
 * suffixes, coin labels, HTML parsing, clickable link spans and colour spans for tip results. The
 * methods are static and keep no state beyond the SUFFIXES table, and the link method relies on
 * InputValidator.URL_PATTERN to find the URLs it wraps.
 */
package plus.stream.footballtip.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.soccer.gfb.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;

import plus.stream.footballtip.callback.MessageCallback;
import plus.stream.footballtip.support.ClickableUrlSpan;
import plus.stream.footballtip.widget.TextView;

public class TextFormatter {

    private static final char[] SUFFIXES = new char[]{'K', 'M', 'G', 'T',
            'P', 'E'};

    // Result letters after a ':' get a colour; text after a line break is bold white until the next ':'
    public static SpannableString applyColorSpans(Context context, SpannableString sText) {
        int color = ContextCompat.getColor(context, R.color.red_color);
        int xanh = ContextCompat.getColor(context, R.color.xanhlacay);
        int canvang = ContextCompat.getColor(context, R.color.yellow);
        // Each character is compared as a one-character string, so a line break is only recognised
        // when the separator is a single character.
        String separator = System.getProperty("line.separator");
        boolean tipsInit = false, tipFixtures = false;

        for (int i = 0; i < sText.length(); i++) {
            // Extract the character at position 'i'
            String str = Character.toString(sText.charAt(i));
            // A ':' enters colouring mode and a line break enters bold mode; each stays on until
            // the other marker appears, and text before either marker is left plain.
            if (str.equalsIgnoreCase(":")) {
                tipsInit = true;
                tipFixtures = false;
            } else if (str.equalsIgnoreCase(separator)) {
                tipFixtures = true;
                tipsInit = false;
            }
            if (tipsInit) {
                // Wrap a span around the character at position 'i'.
                ForegroundColorSpan fcs = null;
                // Case-sensitive: W and O get red, D yellow, L and U the xanhlacay colour, and
                // other characters stay unstyled. In "Arsenal\nForm: WDL" the newline and "Form"
                // turn bold white, then W, D and L are coloured.
                switch (str) {
                    case "W":
                        fcs = new ForegroundColorSpan(color);
                        break;
                    case "D":
                        fcs = new ForegroundColorSpan(canvang);
                        break;
                    case "L":
                        fcs = new ForegroundColorSpan(xanh);
                        break;
                    case "O":
                        fcs = new ForegroundColorSpan(color);
                        break;
                    case "U":
                        fcs = new ForegroundColorSpan(xanh);
                        break;
                }


                if (fcs != null)
                    sText.setSpan(fcs, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (tipFixtures) {
                sText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sText.setSpan(new ForegroundColorSpan(Color.WHITE), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }
        return sText;
    }


    /**
     * Always groups with commas in the US style whatever the device locale, e.g. 1234567 becomes
     * "1,234,567".
     */
    public static String formatInt(int num) {
        try {
            return NumberFormat.getNumberInstance(Locale.US).format(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatCoinCount(int coins, String label,
                                         Context context) {
        try {
            // Zero and negative counts also take the singular word.
            if (coins < 2)
                return label + " " + context.getString(R.string.coin).toLowerCase();
            return label + " " + context.getString(R.string.coins).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the resource lookup throws, for instance with a null context, giving an
        // untranslated singular.
        return label + " coin";
    }

    public static String formatLong(long num) {
        try {
            return NumberFormat.getNumberInstance(Locale.US).format(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    public static String formatCompact(long num, boolean useSuffix) {
        String newString;

        // Values below 100000, including every negative value, are grouped with dots: 12345
        // becomes "12.345".
        if (num < 100000) {
            newString = String.format("%,d", num).replace(",", ".");
            return newString;
        } else if (useSuffix) {
            // Abbreviate with a magnitude suffix, e.g. 1.5M
            String temp = String.valueOf(num);
            // commas counts the three-digit groups after the leading group and dots is the leading
            // group's length: 1500000 has 7 digits, so commas = 2 and dots = 1, giving "1", then
            // ".5", then SUFFIXES[1], "1.5M".
            int commas = (temp.length() - 1) / 3;
            int dots = (temp.length() - 1) % 3 + 1;
            int k = 0;
            char[] temp2 = new char[4];
            for (int i = 0; i < dots; i++) {
                temp2[k++] = temp.charAt(i);
            }
            // The second digit is cut, not rounded: 1999999 gives "1.9M", and 1050000 gives "1M"
            // because its second digit is zero.
            if (dots == 1 && temp.charAt(1) != '0') {
                temp2[k++] = '.';
                temp2[k++] = temp.charAt(1);
            }
            temp2[k++] = SUFFIXES[commas - 1];
            newString = new String(temp2, 0, k);
        } else {
            newString = String.format("%,d", num).replace(",", ".");
        }
        return newString;
    }


    /**
     * Whitespace-only text is not blank, but " null " is, since only the "null" comparison trims.
     */
    public static boolean isBlank(String target) {
        return (target == null || target.length() == 0 || "null"
                .equalsIgnoreCase(target.trim()));
    }


    public static boolean linkifyUrls(MessageCallback callback, TextView tvMessage, String message) {
        // A first find() avoids building a span when there is no URL; on false the TextView is
        // left untouched for the caller to fill.
        if (InputValidator.URL_PATTERN.matcher(message).find()) {
            final Spannable span = new SpannableString(message);
            // Each match runs up to the next whitespace, so trailing punctuation such as a final
            // '.' becomes part of the link.
            Matcher matcher = InputValidator.URL_PATTERN.matcher(span);
            while (matcher.find()) {
                String target = span.toString().substring(matcher.start(), matcher.end());
                span.setSpan(new ClickableUrlSpan(callback, target), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvMessage.setText(span);
            // LinkMovementMethod is what routes taps to the ClickableUrlSpan objects; without it
            // the spans do not respond.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            return true;
        }
        return false;
    }


    public static Spanned fromHtml(String html) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }


    public static String formatDecimal(String num) {
        try {
            // Parsing through BigDecimal keeps the string's digits exact before US grouping, e.g.
            // "1234.5" becomes "1,234.5"; malformed input returns an empty string.
            BigDecimal decimal = new BigDecimal(num);
            return NumberFormat.getNumberInstance(Locale.US).format(decimal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

}
