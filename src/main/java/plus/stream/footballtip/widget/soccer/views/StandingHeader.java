/*
 * Inflates the standing header layout into this FrameLayout. Every constructor calls initView, so
 * the view gets its content whether it is created in code or from XML.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

public class StandingHeader extends FrameLayout {

    public StandingHeader(Context context) {
        super(context);
        initView();
    }

    public StandingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StandingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * attachToRoot true adds the inflated views as children of this view, and no references to
     * them are kept.
     */
    void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.socc_standing_header, this, true);
    }
}
