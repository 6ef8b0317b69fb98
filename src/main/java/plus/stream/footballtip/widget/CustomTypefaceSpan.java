/*
 * Text span that swaps in a given Typeface for both drawing and measuring, so the measured width
 * matches what is drawn. It also fakes any bold or italic that the paint's previous typeface had
 * but the new one lacks.
 */
package plus.stream.footballtip.widget;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * For changing the typeface of a span in android.
 */
@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {

    private Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface boldTypeface) {
        super(family);
        typeface = boldTypeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }


    /**
     * fakeStyle keeps the styles of the old typeface that are missing from the new one. For
     * example, old BOLD_ITALIC (3) with new BOLD (1) gives 3 & ~1 = 2, so only the italic skew is
     * faked.
     */
    private void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        int fakeStyle = oldStyle & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
