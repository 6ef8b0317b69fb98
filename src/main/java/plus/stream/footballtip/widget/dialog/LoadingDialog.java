/*
 * A plain non-cancelable, untitled progress dialog whose image starts animating as soon as it is
 * constructed, before it is shown. showLoading chooses between a message panel and a bare
 * indicator, then shows the dialog. dismiss stops the animation before closing.
 */
package plus.stream.footballtip.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.TextView;

public class LoadingDialog extends Dialog {

    Animator animator;

    public LoadingDialog(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Back presses and outside touches cannot close it, so callers must call dismiss.
        setCancelable(false);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        startAnimation((AppCompatImageView) findViewById(R.id.ivAnim2));
    }

    private void startAnimation(AppCompatImageView image) {
        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.anim_loading);
        animator.setTarget(image);
        animator.start();
    }

    public void showLoading(boolean display, String msg) {
        TextView no = (TextView) findViewById(R.id.msg);

        // With display false, the backing panel is removed and the text hidden, leaving only the
        // animation. A null msg keeps the layout's default text.
        if (!display) {
            findViewById(R.id.table).setBackground(null);
            no.setVisibility(View.INVISIBLE);
        } else if (msg != null) {
            no.setText(msg);
        }

        show();
    }

    @Override public void dismiss() {
        try {
            // The animator is cancelled before the window closes, and an exception from either
            // step is printed and swallowed.
            animator.cancel();
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override public void show() {
        try {
            // Any exception from showing is swallowed, so a failed show leaves the dialog hidden
            // without reaching the caller.
            super.show();
        } catch (Exception ignored) {
        }
    }
}
