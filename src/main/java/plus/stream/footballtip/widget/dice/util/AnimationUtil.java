package plus.stream.footballtip.widget.dice.util;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the dice table: the rising win amount and the pulse of the winning side.
 */
public class AnimationUtil {

    /**
     * Called when a pulse ends.
     */
    public interface EndListener {
        void onEnd(Animation animation);
    }

    // Rises by twice its own height in 2 s and stays there.
    public static TranslateAnimation createTranslateAnimation() {
        // Offsets are relative to the view's own size: a 40 px tall view rises 80 px.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2f);
        animation.setDuration(2000L);
        // Keeps the view at its end position after the 2 s.
        animation.setFillAfter(true);
        return animation;
    }

    // Pulses around the view's center until cancelled; the listener hears the end.
    public static ScaleAnimation createPulse(final EndListener listener) {
        // Scales from 1 to 1.2 around the center and back. Each way takes 400 ms, so one full
        // pulse lasts 800 ms.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400L);
        animation.setRepeatMode(Animation.REVERSE);
        // Repeats without end, so onEnd fires only when the animation is cancelled.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null)
                    listener.onEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
