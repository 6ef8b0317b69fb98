/*
 * Fills the table popup with a single WebView, which shows the bundled dice_guide page on a
 * transparent background. The popup records itself in the static current while it is open.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.graphics.Color;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.dice.util.DiceUiUtil;

/**
 * How to play, read from the bundled guide page.
 */
public class DiceGuidePopup extends DiceTablePopup {

    public static DiceGuidePopup current;

    public DiceGuidePopup(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.dice_guide);
    }

    @Override
    public View[] getContentViews() {
        WebView webView = (WebView) inflater.inflate(R.layout.dice_popup_guide, null, false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        DiceUiUtil.loadAssetPage(getContext(), webView, "dice_guide");
        // Set when the content is built and cleared again in onDismiss.
        current = this;
        return new View[]{webView};
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unlike DiceAnimPopup, this clears current without checking that it still refers to this
        // popup.
        current = null;
    }
}
