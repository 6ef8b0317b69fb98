/*
 * An ImageSpan for a bitmap that reports its width from the drawable's bounds and keeps the line
 * height of the surrounding text. It copies the paint's own font metrics into the measured
 * metrics, so the image never makes the line taller. When drawn, the image is shifted so its
 * bottom sits at the line bottom, raised by half the font descent.
 */
package plus.stream.footballtip.widget.stream.flylayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CachedImageSpan extends ImageSpan {
    private WeakReference<Drawable> drawableRef;

    public CachedImageSpan(Context context, Bitmap bitmap) {

        super(context, bitmap);
    }

    /**
     * Returns the weakly held drawable, or fetches a new one from getDrawable and caches it when
     * nothing was cached or the reference has been cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null)
            d = wr.get();
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Example: bottom 100, bounds bottom 40 and descent 8 give transY = 100 - 40 - 4 = 56, so
        // a 40-pixel image covers 56 to 96.
        int transY = bottom - d.getBounds().bottom -    // align bottom to bottom
                paint.getFontMetricsInt().descent / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // The paint's metrics replace the image's metrics, so the text alone sets the line height.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        // The width is the right edge of the bounds, which equals the image width when the bounds
        // start at 0.
        return rect.right;
    }
}
