/*
 * Shows a jackpot amount as a plus sign and the formatted money with a pulse animation. A tap or a
 * post delayed by 3000 ms dismisses it. The static current points at the popup whose content was
 * built last, and it is cleared on dismiss.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.util.AnimationUtil;

/**
 * Jackpot win: the amount pulses for three seconds, then the popup closes itself.
 */
public class DiceAnimPopup extends DicePopup {

    public static DiceAnimPopup current;

    long money;

    public DiceAnimPopup(Context context, long money) {
        super(context);
        this.money = money;
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.dice_popup_nohu, parent, false);
        TextView moneyText = (TextView) v.findViewById(R.id.tvMoney);
        moneyText.setText("+" + TextFormatter.formatLong(money));
        moneyText.startAnimation(AnimationUtil.createPulse(null));
        v.setOnClickListener(this);
        v.postDelayed(this::dismiss, 3000L);
        current = this;
        return v;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The identity check keeps a newer popup registered when an older one closes after it.
        if (current == this)
            current = null;
    }
}
