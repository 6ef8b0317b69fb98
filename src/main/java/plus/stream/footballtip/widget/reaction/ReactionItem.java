/*
 * Draws one reaction icon in the popup panel, with an optional name label above it, and animates
 * its size and horizontal position with two Rebound springs. The panel calls setTargets to move
 * and resize the icon. Each spring update rewrites the bounds with the bottom fixed, so the icon
 * grows upward, and the panel's invalidate listener redraws. A separate positionListener, returned
 * by getPositionListener, drives the bottom edge instead and keeps the normal height.
 */
package plus.stream.footballtip.widget.reaction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

class ReactionItem extends SimpleSpringListener
{
    /**
     * Shared with the caller and rewritten in place on each spring update. Its bottom is the
     * baseline the icon grows up from, and only positionListener moves it.
     */
    private RectF bounds;
    private Reaction item;
    private Paint iconPaint;
    private Paint labelPaint;
    private Paint labelBgPaint;
    private int labelWidth;
    private int labelHeight;
    private RectF labelBounds;
    private RectF labelBgBounds;
    private Spring sizeSpring;
    private Spring positionSpring;
    private boolean showLabel = false;
    private ReactionPopup2 panel;

    ReactionItem(ReactionPopup2 panel, Reaction item, RectF bounds, SpringSystem springSystem)
    {
        this.bounds = bounds;
        this.item = item;
        this.panel = panel;

        iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        iconPaint.setAntiAlias(true);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(AppUtils.loadTypeface(panel.getContext(), R.font.myriapro_family));
        labelPaint.setTextSize(AppUtils.dpToPixels(12));
        labelPaint.setColor(ContextCompat.getColor(panel.getContext(), R.color.white));
        labelPaint.setTextAlign(Paint.Align.LEFT);

        labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint.setStyle(Paint.Style.FILL);
        labelBgPaint.setColor(ContextCompat.getColor(panel.getContext(), R.color.black_opacity_50));

        // The label size is measured once, here, from the name. onSpringUpdate uses these values
        // to center the label.
        Rect bounds2 = new Rect();
        labelPaint.getTextBounds(item.getName(), 0, item.getName().length(), bounds2);
        labelWidth = bounds2.width();
        labelHeight = bounds2.height();

        labelBounds = new RectF();
        labelBgBounds = new RectF();

        int startSize = (int) (bounds.right - bounds.left);

        this.sizeSpring = springSystem.createSpring();
        // Both springs start at rest on the current width and left edge, so nothing moves until
        // setTargets is called.
        this.sizeSpring.setCurrentValue(startSize).setEndValue(startSize).setAtRest();
        this.sizeSpring.addListener(this);
        this.sizeSpring.addListener(panel.getInvalidateSpringListener());

        this.positionSpring = springSystem.createSpring();
        this.positionSpring.setCurrentValue(bounds.left).setEndValue(bounds.left).setAtRest();
        this.positionSpring.addListener(this);
        this.positionSpring.addListener(panel.getInvalidateSpringListener());
    }

    RectF getBounds()
    {
        return bounds;
    }

    /**
     * The label shows only while the target size is larger than the panel's normal size, as for an
     * enlarged icon. The springs then move toward the given position and size.
     */
    void setTargets(float position, int size)
    {
        int normalSize = panel.getEmotionNormalSize();
        if (size > normalSize) this.showLabel = true;
        else this.showLabel = false;
        this.positionSpring.setEndValue(position);
        this.sizeSpring.setEndValue(size);
    }

    /**
     * The label background is capped at 125 of 255, so a full alpha of 255 gives it 125, while an
     * alpha of 80 gives it 80.
     */
    void setAlpha(int alpha)
    {
        this.iconPaint.setAlpha(alpha);
        if (alpha > 125) this.labelBgPaint.setAlpha(125);
        else this.labelBgPaint.setAlpha(alpha);
        this.labelPaint.setAlpha(alpha);
    }

    void drawItem(Canvas canvas)
    {
        canvas.drawBitmap(item.getIcon(), null, bounds, iconPaint);
        if (showLabel)
        {
            canvas.drawRoundRect(labelBgBounds, panel.getGAP(), panel.getGAP(), labelBgPaint);
            canvas.drawText(item.getName(), labelBounds.left, labelBounds.bottom, labelPaint);
        }
    }

    /**
     * Both springs report here. The left edge follows the position spring, the width and height
     * follow the size spring, and the top moves so the bottom stays put. The label is centered
     * over the icon with its baseline 20dp above the icon top, and its background is padded by GAP
     * on each side. For example, an icon at left 100 with width 60 and a label width of 40 places
     * the label from 110 to 150.
     */
    @Override
    public void onSpringUpdate(Spring spring)
    {
        this.bounds.left = (float) this.positionSpring.getCurrentValue();
        this.bounds.right = (float) (this.positionSpring.getCurrentValue() + this.sizeSpring.getCurrentValue());
        this.bounds.top = (float) (((double) this.bounds.bottom) - this.sizeSpring.getCurrentValue());

        if (this.showLabel)
        {
            labelBounds.left = bounds.left + (bounds.width() / 2.0f) - (labelWidth / 2);
            labelBounds.right = labelBounds.left + labelWidth;
            labelBounds.bottom = bounds.top - AppUtils.dpToPixels(20);
            labelBounds.top = labelBounds.bottom - labelHeight;

            labelBgBounds.left = labelBounds.left - panel.getGAP();
            labelBgBounds.right = labelBounds.right + panel.getGAP();
            labelBgBounds.bottom = labelBounds.bottom + panel.getGAP();
            labelBgBounds.top = labelBounds.top - panel.getGAP();
        }
    }

    SimpleSpringListener getPositionListener()
    {
        return this.positionListener;
    }

    /**
     * Moves the item vertically. The bottom follows the given spring and the top stays one normal
     * size above it, whatever the size spring holds.
     */
    private SimpleSpringListener positionListener = new SimpleSpringListener()
    {
        @Override
        public void onSpringUpdate(Spring spring)
        {
            bounds.bottom = (float) spring.getCurrentValue();
            bounds.top = bounds.bottom - panel.getEmotionNormalSize();
        }
    };
}
