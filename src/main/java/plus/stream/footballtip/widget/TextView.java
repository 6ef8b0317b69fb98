/*
 * TextView that gives XML-inflated views a default text color when none is set. setColorText maps
 * small numeric codes to fixed colors and takes any other int as the color itself.
 */
package plus.stream.footballtip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

public class TextView extends AppCompatTextView {

    // Attributes read from XML to check whether a text color was given
    private static final int[] ATTRS = new int[] {
        android.R.attr.textColor,
        android.R.attr.background
    };

    /**
     * Views built in code skip the default-color step and keep the inherited text color.
     */
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any exception while reading attributes is caught and ignored, leaving the color set up
        // by super.
        try {
            final TypedArray arr = context.obtainStyledAttributes(attrs, ATTRS);
            // Index 0 is textColor, and getColor returns the fallback 0 when it is absent, which
            // applies default_tv_color. An explicit color whose int value is 0 takes the same
            // path.
            int color = arr.getColor(0, 0);
            switch (color){
                case 0:
                    setColorText(0);
                    break;
                default:
                    break;
            }
            arr.recycle();
        } catch (Exception ex){}
    }

    /**
     * Codes 0 to 6 and 101 select fixed colors, so a real color whose int equals one of these
     * codes can't be set through this method.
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
            case 5:
                setTextColor(Color.parseColor("#000000"));
                break;
            case 4:
                setTextColor(ContextCompat.getColor(getContext(), R.color.xanh));
                break;
            case 6:
                setTextColor(ContextCompat.getColor(getContext(), R.color.f5d536));
                break;
            case 101:
                setTextColor(ContextCompat.getColor(getContext(), R.color.app_tv_color));
                break;
            default:
                // Any other value is used as the color itself
                setTextColor(colorTipe);
                break;
        }
    }

    /**
     * Takes a color resource id rather than a code and resolves it through AppUtils.
     */
    public void setColorTextResource(int resId) {
        setTextColor(AppUtils.getColor(getContext(), resId));
    }
}
