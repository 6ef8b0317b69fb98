/*
 * Shows a dialog with the tip for one match: title, league, the match's title text, team names,
 * the tip text and, when selected odds exist, a predicted-result line. newInstance packs the
 * title, match and league name into the fragment arguments. onCreateView inflates the layout and
 * fills it from those arguments through bindViews, and onResume sizes the window. The tip text
 * goes either to a TextView or, through loadHtml, to a WebView styled with a bundled font. The
 * static field current is set to the dialog whose view was created last.
 */
package plus.stream.footballtip.widget.soccer.dialog;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.BaseDialogFragment;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

public class BuyTipDialog extends BaseDialogFragment implements View.OnClickListener {

    public static BuyTipDialog current;

    public BuyTipDialog() {
    }

    /**
     * The keys "String", "match" and "leagueName" must match the ones bindViews reads back.
     */
    public static BuyTipDialog newInstance(String title, MatchDetail matchDetail, String leagueName) {
        BuyTipDialog myFragment = new BuyTipDialog();
        myFragment.setStyle(STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("String", title);
        bundle.putSerializable("match", matchDetail);
        bundle.putSerializable("leagueName", leagueName);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            android.view.ViewGroup.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // The dialog takes 85% of the screen width and wraps its height; for example, a 1080
            // px screen gives 918 px.
            layoutParams.width = (int) (AppUtils.screenWidth * 0.85);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
            super.onResume();
        } else {
            super.onResume();
            CrashReporter.logException(new NullPointerException("BuyTipDialog : getDialog.getWindow null"));
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.socc_buytip_dialog, container, false);
        bindViews(view);
        current = this;
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(final View parentView) {
        Bundle bundle = getArguments();
        parentView.findViewById(R.id.btClose).setOnClickListener(this);
        TextView tvDialogTitle = (TextView) parentView.findViewById(R.id.tvDialogTitle);
        TextView tvLeagueTittle = (TextView) parentView.findViewById(R.id.tvLeague);
        TextView tvTimeDialog = (TextView) parentView.findViewById(R.id.tvTime);
        TextView tvClubDialog = (TextView) parentView.findViewById(R.id.tvClub);
        final TextView tvContent = (TextView) parentView.findViewById(R.id.tvContent);
        TextView tvPredictShow = (TextView) parentView.findViewById(R.id.tvPredic);
        TextView tvPredict = (TextView) parentView.findViewById(R.id.tvPredic2);

        assert bundle != null;
        tvDialogTitle.setText(bundle.getString("String"));

        MatchDetail matchDetail = (MatchDetail) bundle.getSerializable("match");

        // Concatenating with an empty string turns a missing league name into the text "null".
        tvLeagueTittle.setText("" + bundle.getString("leagueName"));

        assert matchDetail != null;
        tvTimeDialog.setText(matchDetail.getTitle());
        // Names are shown away first, then home, and the same order is passed to formatLine.
        tvClubDialog.setText(matchDetail.awayName + " - " + matchDetail.homeName);
        // Without a selection, neither the tip text nor the predicted line is set; instead the row
        // holding the predicted labels is hidden.
        if (matchDetail.hasSelection()) {
            WebView wvContent = (WebView) parentView.findViewById(R.id.wvContent);
            // The check uses the platform line separator, so only text containing that exact
            // sequence counts as multi-line.
            String separator = System.getProperty("line.separator");

            // multi-line content is shown as plain text, anything else as HTML
            if (("" + matchDetail.selection.text).contains(separator)) {
                matchDetail.selection.displayIn(tvContent);
                wvContent.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
            } else {
                loadHtml(wvContent, "" + matchDetail.selection.text);
                wvContent.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
            }
            // When no selected odds are found, the predicted labels keep whatever text the layout
            // gives them.
            MatchDetail.Odds odd = matchDetail.findSelectedOdds();
            if (odd != null) {
                // The odd type is upper-cased into the label, so a null type appears as NULL.
                tvPredictShow.setText("Predicted\n" + ("" + odd.type).toUpperCase() + " result:");
                tvPredict.setText(matchDetail.selection.formatLine(getString(R.string.over), getString(R.string.under), matchDetail.awayName, matchDetail.homeName, odd.line));
            }
        } else {
            ((View) tvPredictShow.getParent()).setVisibility(View.GONE);
        }

    }

    void loadHtml(WebView wvContent, String paragraph) {
        try {
            // An empty paragraph hides the WebView and loads nothing.
            if (paragraph == null || paragraph.equalsIgnoreCase("")) {
                wvContent.setVisibility(View.GONE);
            } else {
                Resources resources = getContext().getResources();
                // The font size is the _14sdp dimension converted from pixels back to dp; for
                // example, 42 px at density 3.0 gives 14. If the dimension is missing, the default
                // of 14 stays.
                int baseSize = 14;
                try {
                    float _14sdp = resources.getDimension(R.dimen._14sdp);
                    float dpi = resources.getDisplayMetrics().density;
                    baseSize = (int) (_14sdp / dpi);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                // The paragraph is inserted as raw HTML into a page with a transparent background,
                // white justified text and a font loaded from the app's assets.
                String html = "<html>" +
                        "<head>" +
                        "<style type=\"text/css\">" +
                        "@font-face {" +
                        "    font-family: MyFont;" +
                        "    src: url(\"file:///android_asset/fonts/myriapro_semi_regular.otf\")" +
                        "}" +
                        "body {" +
                        "    background-color:transparent;" +
                        "    font-family: MyFont;" +
                        "    font-size: " + baseSize + "px;" +
                        "    text-align: justify;" +
                        "    color: #ffffff;" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<center>" + paragraph +
                        "</center>" +
                        "</body>" +
                        "</html>" + "";

                // The WebView's own background is also made transparent, so the dialog background
                // shows through the page.
                wvContent.setBackgroundColor(Color.TRANSPARENT);
                wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btClose) {
            dismiss();
        }
    }
}
