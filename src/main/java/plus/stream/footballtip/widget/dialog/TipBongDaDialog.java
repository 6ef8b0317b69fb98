/*
 * Shows one football tip in a dialog fragment whose values travel from newInstance through the
 * argument Bundle into fillViews. onCreateView inflates the layout, clears the window background
 * and calls fillViews to set the title, league, kick-off time, match, odds, prediction and
 * correct-score text. fillViews loads the cached colours first, because colorPhongDo needs them to
 * tint the result letters of the form text. onResume then sizes the window to three quarters of
 * the screen width, or logs and dismisses when there is no window.
 */
package plus.stream.footballtip.widget.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.CustomTypefaceSpan;
import plus.stream.footballtip.widget.TextView;

public class TipBongDaDialog extends BaseDialogFragment {


    /**
     * Cached colour ints, where 0 means not yet loaded; initColors fills them and colorPhongDo
     * reads them.
     */
    int colorRed, colorGreen, colorYellow, colorText;

    /**
     * type chooses the title and layout tweaks in fillViews: 0 and 1 use string resources, 2 and 3
     * use fixed titles. The other values are stored under matching Bundle keys for fillViews to
     * read back.
     */
    public static TipBongDaDialog newInstance(int type, String giaidau, String thoigian, String trandau, String tile, String phongdo, String dudoan, String dudoantiso) {
        TipBongDaDialog f = new TipBongDaDialog();
        f.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("giaidau", giaidau);
        // The time is reformatted once, here, so fillViews only displays it; for example
        // "2020-05-01 19:45:00" becomes "19:45 01/05/2020".
        args.putString("thoigian", DateUtils.convertDateFormat(thoigian, "yyyy-MM-dd HH:mm:ss", "HH:mm dd/MM/yyyy"));
        args.putString("trandau", trandau);
        args.putString("tile", tile);
        args.putString("dudoan", dudoan);
        args.putString("dudoantiso", dudoantiso);
        args.putString("phongdo", phongdo);
        f.setArguments(args);
        return f;
    }

    @SuppressLint("SetTextI18n")
    private void fillViews(View v) throws Exception {
        // Must run before colorPhongDo, which builds its spans from these colours.
        initColors();
        Typeface typeface = AppUtils.loadTypeface(v.getContext(), R.font.myriapro_semi_bold);
        v.findViewById(R.id.llTitle).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.xml_bg_header_dialog));
        String strDudoan = getResources().getString(R.string.prediction) + ": ";
        String strDudoanTiSo = getResources().getString(R.string.correct_score) + ": ";
        int type = getArguments().getInt("type");
        // Any type other than 0 to 3 leaves the layout's own title and sizes unchanged.
        switch (type) {
            case 0:
            case 1:
                String title = getString(type == 0 ? R.string.tipVip : R.string.tipSuperVip);
                ((TextView) v.findViewById(R.id.tvTitle)).setText(title);
                break;
            case 2:
            case 3:
                // Types 2 and 3 also get tighter text (12sp, no font padding) and a 5dp gap under
                // the time line.
                String title2 = type == 2 ? "Sure WIN" : "TIP";
                ((TextView) v.findViewById(R.id.tvTitle)).setText(title2);
                ((TextView) v.findViewById(R.id.tvThoiGian)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ((TextView) v.findViewById(R.id.tvThoiGian)).setIncludeFontPadding(false);

                ((TextView) v.findViewById(R.id.tvTiLe)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ((TextView) v.findViewById(R.id.tvTiLe)).setIncludeFontPadding(false);

                ((TextView) v.findViewById(R.id.tvGiaiDau)).setIncludeFontPadding(false);
                ((TextView) v.findViewById(R.id.tvTranDau)).setIncludeFontPadding(false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.findViewById(R.id.tvThoiGian).getLayoutParams();

                layoutParams.bottomMargin = plus.stream.footballtip.support.AppUtils.dpToPixels(5);
                v.findViewById(R.id.tvThoiGian).setLayoutParams(layoutParams);
                break;
        }
        colorPhongDo(v);
        TextView tvDuDoan = (TextView) v.findViewById(R.id.tvDuDoan);
        String ddoan = getArguments().getString("dudoan");
        String ddoanTiSo = getArguments().getString("dudoantiso");
        // Shows the prediction with the odds in brackets, e.g. "Home win (1.85)".
        tvDuDoan.setText(new SpannableString(ddoan + " (" + getArguments().getString("tile") + ")"));
        ((TextView) v.findViewById(R.id.tvGiaiDau)).setText(getArguments().getString("giaidau"));
        ((TextView) v.findViewById(R.id.tvThoiGian)).setText(("" + getArguments().getString("thoigian")).replace("h", ":"));
        ((TextView) v.findViewById(R.id.tvTranDau)).setText(getArguments().getString("trandau"));
        ((TextView) v.findViewById(R.id.tvTiLe)).setText(getResources().getString(R.string.besting_odd) + ": " + getArguments().getString("tile"));
        // The semi-bold typeface covers only the score after the label. With a 15-character label
        // and "2-1", the span runs from 18 - 3 = 15 to 18.
        SpannableString tySoSpannable = new SpannableString(strDudoanTiSo + ddoanTiSo);
        tySoSpannable.setSpan(new CustomTypefaceSpan("", typeface), tySoSpannable.length() - ddoanTiSo.length(), tySoSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) v.findViewById(R.id.tvTyso)).setText(tySoSpannable);
        v.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        // Width is set before super.onResume so the dialog appears at the chosen size. On a 1080
        // px screen it gets 810 px, and its height wraps the content.
        if (getDialog().getWindow() != null) {
            LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = (int) (plus.stream.footballtip.support.AppUtils.screenWidth * 0.75);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
            super.onResume();
        } else {
            // Without a window the size cannot be set, so the problem is logged and the dialog
            // closes.
            super.onResume();
            CrashReporter.logException(new NullPointerException("TipBongDaDialog : getDialog.getWindow null"));
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = inflater.inflate(R.layout.dialog_tipbongda, container, false);
        try {
            fillViews(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Each colour is looked up only while its field is still 0, so repeated calls reuse the cached
     * values.
     */
    void initColors() {
        if (colorRed == 0) {
            colorRed = ContextCompat.getColor(getContext(), R.color.red_color);
        }
        if (colorGreen == 0) {
            colorGreen = ContextCompat.getColor(getContext(), R.color.xanhlacay);
        }
        if (colorYellow == 0) {
            colorYellow = ContextCompat.getColor(getContext(), R.color.yellow);
        }
        if (colorText == 0) {
            colorText = ContextCompat.getColor(getContext(), R.color.app_tv_color);
        }
    }

    /**
     * The result is the label, a line separator and the form string, centred as a whole. The
     * ScrollingMovementMethod lets long form text scroll inside the TextView.
     */
    void colorPhongDo(View v) {
        String sPhongDo = getResources().getString(R.string.phongdo);
        TextView tvPhongDo = (TextView) v.findViewById(R.id.tvPhongDo);
        tvPhongDo.setMovementMethod(new ScrollingMovementMethod());
        SpannableString requestText = new SpannableString(sPhongDo + System.getProperty("line.separator") + getArguments().getString("phongdo"));
        // Colour the form letters that follow a ':' up to the end of the line
        boolean start = false;
        // Colouring switches on at each ':' and off at a line-separator character. Only the
        // uppercase letters W and O (red), L and U (green) and D (yellow) get a span. For example,
        // "Home: WDL" makes W red, D yellow and L green.
        for (int i = 0; i < requestText.length(); i++) {
            String temp = Character.toString(requestText.charAt(i));
            if (temp.equalsIgnoreCase(":")) {
                start = true;
            } else if (temp.equalsIgnoreCase(System.getProperty("line.separator"))) {
                start = false;
            }
            if (start) {
                ForegroundColorSpan color = null;
                if (temp.equals("W")) {
                    color = new ForegroundColorSpan(colorRed);
                } else if (temp.equals("L")) {
                    color = new ForegroundColorSpan(colorGreen);
                } else if (temp.equals("D")) {
                    color = new ForegroundColorSpan(colorYellow);
                } else if (temp.equals("O")) {
                    color = new ForegroundColorSpan(colorRed);
                } else if (temp.equals("U")) {
                    color = new ForegroundColorSpan(colorGreen);
                }
                if (color != null) {
                    requestText.setSpan(color, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        AlignmentSpan.Standard requestAlign = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        // The alignment span covers the whole text, so the label and the form lines are all
        // centred.
        requestText.setSpan(requestAlign, 0, requestText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPhongDo.setText(requestText);
    }
}
