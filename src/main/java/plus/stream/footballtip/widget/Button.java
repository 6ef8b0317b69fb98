/*
 * Button that applies one fixed style from every constructor: text keeps its case, is white, and
 * uses the myriapro font family loaded through AppUtils.
 */
package plus.stream.footballtip.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        applyStyle();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    private void applyStyle() {
        setAllCaps(false);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // In edit mode, the layout preview, the font load is skipped and the default typeface
        // stays.
        if (!isInEditMode()) {
            setTypeface(AppUtils.loadTypeface(getContext(), R.font.myriapro_family));
        }
    }
}
