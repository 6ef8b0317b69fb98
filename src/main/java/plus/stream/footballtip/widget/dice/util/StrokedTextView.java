/*
 * TextView that can outline its text: it sets a bold typeface, reads a stroke colour and width
 * from XML attributes, converts the width from dp to pixels, and when the width is positive paints
 * the text twice, filled in the text colour and then stroked in the stroke colour.
 */
package plus.stream.footballtip.widget.dice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

@SuppressLint("AppCompatCustomView")
public class StrokedTextView extends TextView {
    private int strokeColor;
    private float strokeWidth;

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; 2 dp at density 2.75 gives
        // 5.5 + 0.5 = 6 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public StrokedTextView(Context context) {
        this(context, null);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(AppUtils.loadTypeface(getContext(), R.font.utm_family), Typeface.BOLD);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextAttrs);
            // The stroke colour defaults to the text colour; the stroke width is in dp and defaults
            // to zero, which turns the outline off.
            this.strokeColor = typedArray.getColor(R.styleable.StrokedTextAttrs_strokeTextColor, getCurrentTextColor());
            this.strokeWidth = typedArray.getFloat(R.styleable.StrokedTextAttrs_strokeTextWidth, 0.0f);
            typedArray.recycle();
        } else {
            this.strokeColor = getCurrentTextColor();
            this.strokeWidth = 0.0f;
        }
        // Converted once here, so onDraw works with the width in pixels.
        this.strokeWidth = (float) dpToPx(context, this.strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.strokeWidth > 0.0f) {
            Paint textPaint = getPaint();
            textPaint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);
            // The fill colour is saved before switching to the stroke colour and restored after,
            // so the next draw still fills in the original text colour.
            int textColor = getCurrentTextColor();
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(this.strokeWidth);
            setTextColor(this.strokeColor);
            super.onDraw(canvas);
            setTextColor(textColor);
            return;
        }
        super.onDraw(canvas);
    }
}
