package plus.stream.footballtip.widget.dice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

/**
 * Borderless popup over the dice overlay; subclasses supply the content.
 */
public abstract class DicePopup extends Dialog implements View.OnClickListener {

    public DicePopup(Context context) {
        // Uses the same borderless theme as DiceTablePopup.
        super(context, R.style.DicePopupTheme);
        // The dice overlay is a window of its own, so popups take the same type to show above it.
        if (getWindow() != null)
            getWindow().setType(AppUtils.getOverlayWindowType());
    }

    /**
     * parent is the wrapping frame and is passed only for layout params; onCreate adds the
     * returned view itself.
     */
    protected abstract View createContent(LayoutInflater inflater, ViewGroup parent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame wraps whatever view the subclass returns.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(createContent(LayoutInflater.from(getContext()), frame));
        setContentView(frame);
    }
}
