package plus.stream.footballtip.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import plus.stream.footballtip.util.TextFormatter;

/**
 * Custom TextView that handles incrementing/decrementing of values with appropriate UI animation.
 *
 */

public class CountAnimationTextView extends TextView {

    private ValueAnimator animator;
    private boolean animating = false;

    public CountAnimationTextView(Context context) {
        super(context);
        setupAnimator();
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimator();
    }

    /**
     * Animated values go through super.setText so formatted numbers bypass any override of setText
     * in this class.
     */
    private void setupAnimator() {
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String value = String.valueOf(animation.getAnimatedValue());
                CountAnimationTextView.super.setText(TextFormatter.formatDecimal(value));
            }
        });

        // The flag is cleared only on end; cancel leads to end as well in ValueAnimator, so a
        // cancelled animation still unblocks animateCount.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator pAnimation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator pAnimation) {
            }

            @Override
            public void onAnimationEnd(Animator pAnimation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator pAnimation) {
            }
        });

        animator.setDuration(1000);
    }

    /**
     * Specify how long the animation should last
     *
     * @param ms Milliseconds to run the animator
     * @return CountAnimationTextView in question
     */
    public CountAnimationTextView setDuration(long ms) {
        animator.setDuration(ms);
        return this;
    }

    /**
     * Attempts to animate TextView counting up (or down).
     * Does not execute if counting in progress.
     *
     * @param countTo Value to count up to
     */
    public void animateCount(int from, int countTo) {
        // do not alter animator while it is animating
        if (animating) {
            return;
        }

        animator.setIntValues(from, countTo);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling on detach stops updates to a view no longer on screen.
        if (animator != null) {
            animator.cancel();
        }
    }

}
