/*
 * Draws the rounded background behind the reaction icons as a filled rectangle with a drop shadow,
 * and animates its height on a spring. setSizeTarget sets the new height. Each update moves the
 * top edge while the bottom stays fixed, and sets the corner radius to half the height so the ends
 * stay round. The bounds RectF is shared with the caller and changed in place.
 */
package plus.stream.footballtip.widget.reaction;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

class ReactionShadow extends SimpleSpringListener
{
    private RectF bounds;
    private Spring sizeSpring;
    private Paint paint;
    private int radius;

    ReactionShadow(ReactionPopup2 panel, RectF bounds, SpringSystem springSystem)
    {
        this.bounds = bounds;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.parseColor("#fdfdfe"));
        // Blur radius 5, with the shadow offset 2px downward.
        this.paint.setShadowLayer(5, 0, 2, Color.BLACK);

        this.sizeSpring = springSystem.createSpring();
        this.sizeSpring.addListener(this);
        this.sizeSpring.addListener(panel.getInvalidateSpringListener());
        int startSize = (int) (bounds.bottom - bounds.top);
        // Starts at rest at the current height, with the radius at half of it.
        this.sizeSpring.setCurrentValue(startSize).setEndValue(startSize).setAtRest();
        this.radius = startSize / 2;
    }

    Paint getPaint()
    {
        return paint;
    }

    void setSizeTarget(int size)
    {
        this.sizeSpring.setEndValue(size);
    }

    void drawShadow(Canvas canvas)
    {
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public void onSpringUpdate(Spring spring)
    {
        this.radius = (int) spring.getCurrentValue() / 2;
        this.bounds.top = (float) (((double) this.bounds.bottom) - spring.getCurrentValue());
    }

    void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }
}
