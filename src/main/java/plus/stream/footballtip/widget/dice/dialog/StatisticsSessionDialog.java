/*
 * Shows a chart of a dice table's history with switches for the total line and each die's line,
 * plus a label for the latest result. getContentViews inflates the layout, colours the legend
 * labels, wires the four toggles to onClick and fills everything through setData, which can be
 * called again with fresh table data. Each toggle click flips the check image on the toggle and
 * passes the new state to setToggle, which sets the chart's matching flag and redraws it.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.views.StatisticsSession;

@SuppressLint("ValidFragment")
public class StatisticsSessionDialog extends DiceTablePopup {

	/**
	 * Set in getContentViews and cleared in onDismiss.
	 */
	public static StatisticsSessionDialog instance;

	StatisticsSession chart;
	DiceTable session;

	TextView sessionText;
	TextView lastResultText;

	/**
	 * A null table leaves session unset, so the later setData call returns without drawing.
	 */
	public StatisticsSessionDialog(Context context, DiceTable session) {
		super(context);
		if (session == null) {
			return;
		}
		this.session = session;
	}

	/**
	 * Returns 0 for an entry not made of an id and three dice.
	 */
	int sumDice(int[] result) {
		if (result.length != 4) {
			return 0;
		}

		return result[1] + result[2] + result[3];
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(R.string.statistic);
	}

	void setToggle(int id, boolean check) {
		if (chart == null) {
			return;
		}
		switch (id) {
		case R.id.toggleDrawTotal:
			chart.showTotal = check;
			break;
		case R.id.toggleDraw1:
			chart.showDice1 = check;
			break;
		case R.id.toggleDraw2:
			chart.showDice2 = check;
			break;
		case R.id.toggleDraw3:
			chart.showDice3 = check;
			break;
		}
		// Redraws the chart so the changed flag takes effect.
		chart.invalidate();
	}

	public void setData(DiceTable session) {
		if (session == null) {
			return;
		}
		if (chart != null) {
			// The chart gets a grid built from the whole table.
			chart.setData(session.buildGrid());
		}
		if (sessionText != null && session.history.size() > 0) {
			// The newest entry is the last one in history.
			int[] r = session.history.get(session.history.size() - 1);
			sessionText.setText("Latest session (#" + r[0] + ")");
			if (r.length == 4) {
				int total = sumDice(r);
				 // Totals above 10 read as Big, so 4, 5 and 2 give "Big 11 (4-5-2)" while 3, 3 and
				 // 4 give "Small 10 (3-3-4)".
				 lastResultText.setText((total > 10 ? "Big " : "Small ") + total + " (" + r[1] + "-" + r[2] + "-" + r[3] + ")");
			}
		}
	}

	@Override
	public View[] getContentViews() {
		View v = inflater.inflate(R.layout.dice_statistic_session, null, false);

		chart = (StatisticsSession) v.findViewById(R.id.statisticSession);

		TextView totalNumberText = (TextView) v.findViewById(R.id.tvTotal);
		TextView numberText1 = (TextView) v.findViewById(R.id.tvDice1);
		TextView numberText2 = (TextView) v.findViewById(R.id.tvDice2);
		TextView numberText3 = (TextView) v.findViewById(R.id.tvDice3);
		TextView totalText = (TextView) v.findViewById(R.id.tvTotal1);
		TextView numberText11 = (TextView) v.findViewById(R.id.tvDice11);
		TextView numberText12 = (TextView) v.findViewById(R.id.tvDice12);
		TextView numberText13 = (TextView) v.findViewById(R.id.tvDice13);
		sessionText = (TextView) v.findViewById(R.id.tvSession);
		lastResultText = (TextView) v.findViewById(R.id.tvLastResult);

		totalNumberText.setColorText(Color.parseColor("#77ff48"));
		totalText.setColorText(Color.parseColor("#77ff48"));
		numberText1.setColorText(Color.parseColor("#ffff00"));
		numberText11.setColorText(Color.parseColor("#ffff00"));
		numberText2.setColorText(Color.parseColor("#fd02ff"));
		numberText12.setColorText(Color.parseColor("#fd02ff"));
		numberText3.setColorText(Color.parseColor("#14f1ec"));
		numberText13.setColorText(Color.parseColor("#14f1ec"));

		v.findViewById(R.id.toggleDrawTotal).setOnClickListener(this);
		v.findViewById(R.id.toggleDraw1).setOnClickListener(this);
		v.findViewById(R.id.toggleDraw2).setOnClickListener(this);
		v.findViewById(R.id.toggleDraw3).setOnClickListener(this);

		setData(session);

		instance = this;

		return new View[] { v };
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.toggleDrawTotal:
		case R.id.toggleDraw1:
		case R.id.toggleDraw2:
		case R.id.toggleDraw3:
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				if (viewGroup.getChildCount() > 0) {
					boolean check = false;
					if (viewGroup.getChildAt(0) instanceof ImageView) {
						ImageView imageView = (ImageView) viewGroup.getChildAt(0);
						// The check state lives in the first child image's tag: "uncheck" turns to
						// checked, and any other tag, including none, turns to unchecked.
						if (("" + imageView.getTag()).equals("uncheck")) {
							imageView.setTag("check");
							imageView.setImageResource(R.drawable.ic_check);
							check = true;
						} else {
							imageView.setTag("uncheck");
							imageView.setImageResource(R.drawable.ic_uncheck);
						}
						setToggle(view.getId(), check);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		instance = null;
	}

}
