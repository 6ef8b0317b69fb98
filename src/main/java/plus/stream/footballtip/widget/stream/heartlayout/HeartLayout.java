/*
 * Floats each given bitmap, as a new ImageView, from the bottom centre up to the top edge over
 * three seconds, with a random sideways drift and a fade-out. The view removes itself when its
 * animation ends. setEnable and a layout not yet measured block new hearts, and setRandom swaps
 * the source of the drift. clearAnimation cancels every running heart and empties the layout.
 */
package plus.stream.footballtip.widget.stream.heartlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Hearts that float up from the bottom centre with a random sideways drift and fade out. Nothing
 * is added while the layout is disabled.
 */
public class HeartLayout extends RelativeLayout {

    private static final long DURATION = 3000;

    private boolean enabled = true;
    private Random random = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRandom(Random random) {
        this.random = random;
    }

    public void addHeart(Bitmap heart) {
        // A height of 0 means the layout has not been measured yet, so there would be no distance
        // to float.
        if (!enabled || heart == null || getHeight() == 0) {
            return;
        }
        final ImageView heartView = new ImageView(getContext());
        heartView.setImageBitmap(heart);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heartView, params);

        // nextFloat is in [0, 1), so the drift ranges up to a quarter of the width either way. For
        // a width of 400 it falls between -100 and 100.
        float drift = (random.nextFloat() - 0.5f) * getWidth() / 2;
        // The upward move is the layout height minus the heart's own height, so the heart ends
        // with its top at the layout's top. For example, 600 - 50 gives a move of -550.
        heartView.animate()
                .translationY(-(getHeight() - heart.getHeight()))
                .translationX(drift)
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heartView);
                    }
                })
                .start();
    }

    /**
     * Also stops and removes the hearts still floating.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A cancelled ViewPropertyAnimator does not run its end action, so the hearts would
            // stay without the removeAllViews below.
            child.animate().cancel();
        }
        removeAllViews();
    }
}
