/*
 * Base dialog for the dice table's titled panels. The constructor prepares the inflater, sets the
 * overlay window type and registers the popup as its own dismiss listener. onCreate then inflates
 * the frame, sets the title, wires the close button and adds whatever getContentViews returns.
 * Subclasses build their content and start their requests inside getContentViews, so that work
 * happens when the dialog is first created, and they call these versions of onClick and onDismiss
 * before their own.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

/**
 * Titled panel of the dice table with a close button; subclasses supply the title and the content
 * views. It may be built from the service, so it takes the overlay window type.
 */
public abstract class DiceTablePopup extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    protected LayoutInflater inflater;

    public DiceTablePopup(Context context) {
        super(context, R.style.DicePopupTheme);
        // Set in the constructor, before subclass field initializers run, so it is ready when
        // onCreate calls getContentViews and when adapters inflate rows.
        this.inflater = LayoutInflater.from(getContext());
        if (getWindow() != null)
            getWindow().setType(AppUtils.getOverlayWindowType());
        // Registering itself makes a subclass's onDismiss run on every dismissal, whether from the
        // close button or elsewhere.
        setOnDismissListener(this);
    }

    public abstract String getTitle();

    public abstract View[] getContentViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.dice_popup_table, null, false);
        ((TextView) v.findViewById(R.id.tvTitle)).setText(getTitle());
        v.findViewById(R.id.imgClose).setOnClickListener(this);
        ViewGroup content = (ViewGroup) v.findViewById(R.id.panelContent);
        // Content views are added in array order.
        for (View view : getContentViews())
            content.addView(view);
        setContentView(v);
    }

    // One row of a ranking list: place, avatar, name and amount.
    View rankingRow(View convertView, ViewGroup parent, int position, TipItem player, long amount) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.dice_item_ranking, parent, false);
        ((TextView) convertView.findViewById(R.id.tvStt)).setText("" + (position + 1));
        ((Avatar) convertView.findViewById(R.id.vAvatar)).loadImageOptions(player.avatarUrl, player.isVip, player.isSuperVip);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(player.displayName);
        ((TextView) convertView.findViewById(R.id.tvMoney)).setText(TextFormatter.formatLong(amount));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgClose)
            dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
