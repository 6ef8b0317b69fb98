/*
 * EditText that drops its focus when the back key reaches it before the keyboard does, and offers
 * setColorText to pick a text color from a small numeric code.
 */
package plus.stream.footballtip.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.soccer.gfb.R;

public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
        initView(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // For the back key, the event is dispatched to this view and focus is cleared. Returning
        // false leaves the event unconsumed, so the input method still receives it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dispatchKeyEvent(event);
            EditText.this.clearFocus();
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Codes 0, 1 and 101 use color resources, 2 is white and 3 is a fixed ARGB string. Any other
     * code leaves the current text color unchanged.
     */
    public void setColorText(int colorTipe) {
        switch (colorTipe) {
            case 0:
                setTextColor(ContextCompat.getColor(getContext(), R.color.default_tv_color));
                break;
            case 1:
                setTextColor(ContextCompat.getColor(getContext(), R.color.red_color));
                break;
            case 2:
                setTextColor(Color.WHITE);
                break;
            case 3:
                setTextColor(Color.parseColor("#334C4C4C"));
                break;
            case 101:
                setTextColor(ContextCompat.getColor(getContext(), R.color.app_tv_color));
                break;
            default:
                break;
        }

    }
}
