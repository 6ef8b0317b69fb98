/*
 * Measures the soft keyboard height with a zero-width, full-height popup over the activity content
 * in adjust-resize input mode, so the popup's visible frame shrinks when the keyboard opens. Each
 * global layout of the popup recomputes the height from the screen size and the visible frame. It
 * reports to the listener only when the height or orientation changed. show attaches the popup;
 * hide drops the listener and dismisses it.
 */
package plus.stream.footballtip.widget.stream.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.soccer.gfb.R;

import plus.stream.footballtip.util.Logger;

public class StreamWidgetController extends PopupWindow {

    /**
     * -1 marks that nothing has been reported yet, so the first layout always dispatches.
     */
    private int lastOrientation = -1;
    private int lastKeyboardHeight = -1;

    private Activity activity;
    private View popupView;
    private View anchorView;
    private StreamWidgetListener listener;

    @SuppressLint("InflateParams")
    public StreamWidgetController(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width with full height lets the popup's visible frame follow the keyboard without
        // the popup taking any width.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    updateKeyboardHeight();
                }
            }
        });
    }

    private void dispatchKeyboardHeight(int keyboardHeight) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight);
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight() {
        Point screenSize = new Point();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // The part of the screen below the visible frame is taken as the keyboard height
        int keyboardHeight = screenSize.y - rect.bottom;

        if (lastKeyboardHeight != -1 || lastOrientation != -1) {
            // A change in orientation alone also dispatches again, even when the height is the
            // same.
            if (lastKeyboardHeight == keyboardHeight && lastOrientation == orientation)
                return;
        }

        lastKeyboardHeight = keyboardHeight;
        lastOrientation = orientation;

        Logger.log("Keyboard", "" + keyboardHeight);
        dispatchKeyboardHeight(keyboardHeight == 0? 0 : keyboardHeight);
    }

    public void show() {
        // Posted so it runs after the anchor can be attached; the show is skipped while the popup
        // is already showing or the anchor has no window token.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() && anchorView.getWindowToken() != null) {
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    public void setListener(StreamWidgetListener listener) {
        this.listener = listener;
    }

    public void hide() {
        // The listener is cleared first, so layout passes during dismissal report nothing.
        listener = null;
        dismiss();
    }

    public interface StreamWidgetListener {
        void onKeyboardHeightChanged(int keyboardHeight);
    }
}
