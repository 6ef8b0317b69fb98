/*
 * Builds a titled message dialog whose content string uses light markup. "/n" becomes a real line
 * break, each "<coin>" is drawn as a coin icon sized to the text, and text inside <red>...</red>
 * is coloured red with its tags shrunk to zero size. buildContent runs from the constructor, so
 * the dialog is complete once constructed. The optional ButtonKind adds a buy-coin button (NAP)
 * or, when null, extra space under the content.
 */
package plus.stream.footballtip.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.widget.text.span.BetterImageSpan;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;

public class TitleDialog extends Dialog {

    /**
     * NAP shows the buy-coin row. NORMAL adds neither that row nor the extra margin that a null
     * kind gives.
     */
    public enum ButtonKind {
        NORMAL, NAP
    }

    private String title;
    private String content;
    private ButtonKind kind;
    private Context context;

    public TitleDialog(Context context, String title, String content) {
        this(context, title, content, null);
    }

    public TitleDialog(Context context, String title, String msg, ButtonKind buttonKind) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = msg;
        this.kind = buttonKind;
        // All views are built in the constructor, so the fields must be set before this call.
        buildContent();
    }

    private void buildContent() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_title);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        // Line breaks are replaced before any positions are recorded, so the red and coin offsets
        // match the SpannableString made from this same text.
        content = content.replaceAll("/n", System.getProperty("line.separator"));

        // The lazy group pairs each <red> with the nearest following </red>. Each match range
        // includes both tags, which is why the tags are hidden with zero-size spans later.
        Pattern pat = Pattern.compile("<red>(.+?)</red>");
        Matcher match = pat.matcher(content);

        ArrayList<RedRange> listRanges = new ArrayList<>();
        while (match.find()) {
            RedRange redRange = new RedRange();
            redRange.start = match.start();
            redRange.end = match.end();
            listRanges.add(redRange);
        }

        ArrayList<Integer> listIcons = new ArrayList<>();
        String icon = "<coin>";
        if (content.contains(icon)) {
            int pos = content.indexOf(icon);
            while (pos >= 0) {
                listIcons.add(pos);
                // Each search starts after the previous tag, so two tags side by side, as in
                // "<coin><coin>", give positions 0 and 6.
                pos = content.indexOf(icon, pos + icon.length());
            }
        }

        SpannableString ss = new SpannableString(content);

        if (listIcons.size() > 0) {
            Paint.FontMetricsInt fontMetrics = tvContent.getPaint().getFontMetricsInt();
            // Ascent is negative and descent positive, so this is the full glyph height. With
            // ascent -30 and descent 8 the icon is 38 px tall.
            int size = Math.abs(fontMetrics.ascent - fontMetrics.descent);
            Drawable iconDrw = ContextCompat.getDrawable(context, R.drawable.ic_coin);
            // Keeps the icon's aspect ratio: a 64x48 drawable at height 38 gets width (int)(1.333
            // * 38) = 50.
            float ratio = (float) iconDrw.getIntrinsicWidth() / iconDrw.getIntrinsicHeight();
            int width = (int) (ratio * size);
            iconDrw.setBounds(0, 0, width, size);

            for (int i = 0; i < listIcons.size(); i++) {
                int p = listIcons.get(i);
                // The image span covers all six characters of "<coin>", so the tag text is drawn
                // as the icon instead.
                ss.setSpan(new BetterImageSpan(iconDrw, BetterImageSpan.normalizeAlignment(2)), p, p + icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        if (listRanges.size() > 0) {
            int color = ContextCompat.getColor(context, R.color.red_color);
            for (int i = 0; i < listRanges.size(); i++) {
                RedRange redRange = listRanges.get(i);
                ss.setSpan(new ForegroundColorSpan(color), redRange.start, redRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // shrink the <red> and </red> tags to nothing
                ss.setSpan(new RelativeSizeSpan(0), redRange.start, redRange.start + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0), redRange.end - 6, redRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvContent.setText(ss);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleDialog.this.dismiss();
            }
        });
        // A null kind adds a 10dp bottom margin under the content instead of a button row.
        if (kind != null) {
            if (kind == ButtonKind.NAP) {
                findViewById(R.id.llNap).setVisibility(View.VISIBLE);
                findViewById(R.id.btNap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buy-coin screen opens with an empty Bundle before this dialog
                        // closes.
                        Navigator.openBuyCoin(new Bundle());
                        TitleDialog.this.dismiss();
                    }
                });
            }
        } else {
            LinearLayout.LayoutParams marginParam = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
            marginParam.bottomMargin = AppUtils.dpToPixels(10);
            tvContent.setLayoutParams(marginParam);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Holds one <red> match's start and end offsets, tags included, in the converted content.
     */
    private class RedRange {
        private int start;
        private int end;

    }

}
