/*
 * Hosts a ReactionPopup2 panel in a PopupWindow with a transparent background, sized to the given
 * width and the panel's reported height. show positions the window relative to an anchor view and
 * then starts the panel with a ReactionListener. handleTouchEvent passes touch events straight to
 * the panel's onTouchEvent.
 */
package plus.stream.footballtip.widget.reaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

import plus.stream.footballtip.support.AppUtils;

public class ReactionPopup extends PopupWindow
{
    private ReactionPopup2 panel;
    private int popupWidth;

    public ReactionPopup(Context context, int popupWidth, ArrayList<Reaction> emotions)
    {
        super(context);
        this.popupWidth = popupWidth;
        panel = new ReactionPopup2(context, popupWidth, emotions);
        setContentView(panel);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(popupWidth);
        setHeight(panel.getPopupHeight());
    }

    private void showAt(View anchor, int gravity, int x, int y, ReactionPopup2.ReactionListener listener)
    {
        super.showAtLocation(anchor, gravity, x, y);
        panel.show(listener);
    }

    public void handleTouchEvent(MotionEvent event)
    {
        panel.onTouchEvent(event);
    }

    /**
     * x centers the popup on the anchor, so anchor left 100, anchor width 200 and popup width 400
     * give 0. y lifts the popup above the anchor's top by half the popup height, half the panel
     * background height and another 10dp.
     */
    public void show(View anchor, ReactionPopup2.ReactionListener listener)
    {
        Rect anchorLocation = new Rect();
        anchor.getGlobalVisibleRect(anchorLocation);
        showAt(anchor,
                Gravity.NO_GRAVITY,
                anchorLocation.left + (anchor.getWidth() / 2) - (popupWidth / 2),
                anchorLocation.top - (panel.getPopupHeight() / 2) - (panel.getBgNormalHeight() / 2) - AppUtils.dpToPixels(10),
                listener);
    }

}
