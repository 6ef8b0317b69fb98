/*
 * Shows a win amount prefixed with "+" in compact form, plays a translate animation on it and
 * dismisses itself once the animation's duration has passed; the user cannot cancel it.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.soccer.gfb.R;

import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.util.AnimationUtil;

@SuppressLint("ValidFragment")
public class WinPopupDialog extends DicePopup {

	long amount;

	private TextView winText;

	public WinPopupDialog(Context context, long amount) {
		super(context);
		this.amount = amount;
	}

	private void showAmount(long amount) {

		winText.setText("+" + TextFormatter.formatCompact(amount,false));
		TranslateAnimation ani = AnimationUtil.createTranslateAnimation();
		winText.startAnimation(ani);
		// Dismissal is timed to the animation's length rather than to an animation end callback.
		winText.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, ani.getDuration());

	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(R.layout.dice_popup_txwin, parent, false);
		setCancelable(false);

		winText = (TextView) v.findViewById(R.id.tvWin);

		showAmount(amount);

		return v;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onStart() {
		super.onStart();
		if (getWindow() != null) {
			Window window = getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Dimming is enabled with zero strength, so the screen behind is not darkened.
			wlp.dimAmount = 0;
			wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
		}
	}

}
