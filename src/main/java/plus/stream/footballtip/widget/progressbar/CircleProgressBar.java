/*
 * Draws a progress ring in a square view, animated by a ValueAnimator. setMode has to come first:
 * it picks the stroke widths and colors, and it also decides how onDraw renders and how start
 * animates. start feeds each animated value into setProgress, which redraws the view. The
 * ProgressListener hears onProgress on each repeat and onFinish when a run ends by itself, after
 * which the ring resets. reset and cancelAnimation stop a run early without notifying the
 * listener.
 */
package plus.stream.footballtip.widget.progressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import plus.stream.footballtip.support.AppUtils;

public class CircleProgressBar extends View
{
    /**
     * Current arc sweep in degrees, from 0 to 360. The animator writes it through setProgress and
     * onDraw reads it.
     */
    private float progress = 0;
    private RectF arcBounds = new RectF();
    private int color;
    private float strokeWidth;
    /**
     * Null whenever no run is active. start creates it and cancelAnimation clears it.
     */
    private ValueAnimator animator;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressMode mode;

    // Trường hợp progress mode là GROUP_CALL, thì disable trackPaint,
    // trackPaint chỉ enable khi kiểu LOTO_ONLINE_COUNTDOWN
    private Paint trackPaint;
    private int trackColor;
    private float trackWidth;


    public void reset()
    {
        cancelAnimation();
        progress = 0;
        invalidate();
    }

    /**
     * Does nothing until setMode has run. GROUP_CALL plays one sweep from 360 down to 0 over
     * duration seconds. LOTO_ONLINE_COUNTDOWN plays a one-second sweep from 0 to 360, duration
     * times in all. For example, duration 10 gives 9 repeats, 10 seconds in total and 9 onProgress
     * calls. lotoId is only handed back to onFinish.
     */
    public void start(final ProgressListener listener, int duration, final int lotoId)
    {
        // Chua cau hinh mode thi return
        if (mode == null) return;
        // Stops any previous run without calling its onFinish, and clears the arc before a new
        // animator is made.
        reset();
        if (mode == ProgressMode.GROUP_CALL)
        {
            animator = ValueAnimator.ofFloat(360, 0);
            animator.setDuration(duration * 1000);
        }
        else if (mode == ProgressMode.LOTO_ONLINE_COUNTDOWN)
        {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(duration - 1);
        }
        else
        {
            return;
        }

        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (listener != null) listener.onFinish(lotoId);
                reset();
            }

            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                if (listener != null) listener.onProgress();
            }
        });
        animator.start();
    }

    public CircleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.STROKE);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Listeners are removed before cancel, so the end callback does not fire for a cancelled run,
     * and neither does onFinish or the nested reset.
     */
    public void cancelAnimation()
    {
        if (animator != null)
        {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nếu mode nguyên thủy là call group thì Disable trackPaint
        if (mode == ProgressMode.GROUP_CALL)
        {
            // Starts at the top (-90 degrees) and sweeps counterclockwise by progress, so the arc
            // shrinks as progress falls from 360 to 0.
            float arcFrom = -90;
            float arcSweep = -progress;
            canvas.drawArc(arcBounds, arcFrom, arcSweep, false, progressPaint);
        }
        else if (mode == ProgressMode.LOTO_ONLINE_COUNTDOWN) // Nếu là Loto thì bắt buộc phải vẽ nền
        {
            float arcFrom = -90;
            float arcSweep = 360;
            // Draws the thin full ring first, then the progress arc clockwise on top of it.
            canvas.drawArc(arcBounds, arcFrom, arcSweep, false, trackPaint);
            canvas.drawArc(arcBounds, arcFrom, progress, false, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredHeight = getSuggestedMinimumHeight();
        desiredHeight = getDefaultSize(desiredHeight, heightMeasureSpec);
        int desiredWidth = getSuggestedMinimumWidth();
        desiredWidth = getDefaultSize(desiredWidth, widthMeasureSpec);
        // Forces a square using the smaller side and insets the arc by half the stroke, so the
        // stroke stays inside the view. For example, 100px with a 10px stroke gives bounds from 5
        // to 95. The inset uses strokeWidth as it is at measure time.
        int smallSize = Math.min(desiredWidth, desiredHeight);
        setMeasuredDimension(smallSize, smallSize);
        arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, smallSize - strokeWidth / 2, smallSize - strokeWidth / 2);
    }

    /**
     * Sets the stroke width and color for the mode. A null mode keeps the previous width and color
     * but still reapplies them, and it blocks start.
     */
    public void setMode(ProgressMode mode)
    {
        this.mode = mode;
        if (mode == ProgressMode.GROUP_CALL)
        {
            this.strokeWidth = AppUtils.dpToPixels(2);
            this.color = Color.parseColor("#15E4DA");
        }
        else if (mode == ProgressMode.LOTO_ONLINE_COUNTDOWN)
        {
            this.strokeWidth = AppUtils.dpToPixels(5);
            this.color = Color.WHITE;
            this.trackWidth = AppUtils.dpToPixels(1);
            this.trackColor = Color.WHITE;
            trackPaint.setColor(trackColor);
            trackPaint.setStrokeWidth(trackWidth);
        }
        progressPaint.setColor(color);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
        invalidate();
    }

    // Xác định rõ kiểu hiển thị progress
    public enum ProgressMode
    {
        GROUP_CALL, LOTO_ONLINE_COUNTDOWN
    }

    // Nếu kiểu hiển thị là GROUP_CALL thì chỉ sử dụng duy nhất onFinish
    // Nếu kiểu hiển thị là LOTO_ONLINE_COUNTDOWN thì sử dụng cả onProgress và onFinish
    public interface ProgressListener
    {
        /**
         * Receives the lotoId given to start, once the animation ends on its own.
         */
        void onFinish(int lotoId);

        void onProgress();
    }
}
