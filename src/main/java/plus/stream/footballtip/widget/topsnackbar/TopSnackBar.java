/*
 * Inflates a one-line text bar and adds it at the top of a container found by walking up from the
 * given view. The container is the first CoordinatorLayout or the content frame, whichever comes
 * first; if neither is found, it is the outermost FrameLayout passed on the way. show attaches the
 * bar once and, unless the duration is -2, posts a dismiss after 1500 ms for -1 or after 2750 ms
 * for any other value. dismiss detaches the bar from whatever parent holds it.
 */
package plus.stream.footballtip.widget.topsnackbar;

import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soccer.gfb.R;

/**
 * A snackbar shown at the top of the nearest CoordinatorLayout (or content frame) above the given
 * view. A duration of -2 keeps it until dismiss; -1 and 0 hide it after a short or long time.
 */
public class TopSnackBar {

    private final ViewGroup parent;
    private final View view;
    private final int duration;

    private TopSnackBar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        // Inflating against the parent without attaching gives the view layout params of the
        // parent's type. show relies on that type and attaches the view later.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_snackbar, parent, false);
        ((TextView) view.findViewById(R.id.snackbar_text)).setText(text);
    }

    public static TopSnackBar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return new TopSnackBar((ViewGroup) current, text, duration);
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return new TopSnackBar((ViewGroup) current, text, duration);
                }
                // The fallback is replaced at each FrameLayout going up, so it ends as the
                // outermost one below the root.
                fallback = (ViewGroup) current;
            }
            // At the top of the hierarchy the parent is not a View, which ends the walk.
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return new TopSnackBar(fallback, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) {
            // Only FrameLayout params get TOP gravity. Params of other parent types, such as a
            // CoordinatorLayout's, keep their values as inflated.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.TOP;
            }
            parent.addView(view);
        }
        if (duration != -2) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration == -1 ? 1500 : 2750);
        }
    }

    public void dismiss() {
        // dismiss is harmless when the bar is already detached, which happens when the posted
        // dismiss comes after a manual one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
