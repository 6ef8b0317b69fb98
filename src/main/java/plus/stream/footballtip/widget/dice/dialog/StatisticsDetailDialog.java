/*
 * Shows one dice session at a time from a history list, with its three dice images and total, and
 * lists the bets placed on it from a leaderboard. getContentViews builds the views and calls
 * setSessions, which jumps to the newest session. The prev and next buttons step through the list
 * with move, which redraws through showResult and then calls setChoice to request table detail for
 * that session and side. A leaderboard arriving later through setLeaderboard fills the adapter's
 * rows and, when its table id matches the shown session, the bet and return totals. A static
 * instance is held while the dialog is built and open, so row clicks can dismiss it.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soccer.gfb.R;

import java.util.List;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.Leaderboard;
import plus.stream.footballtip.widget.dice.d.Leaderboard.Ranking;
import plus.stream.footballtip.widget.dice.util.GameRequests;

@SuppressLint("ValidFragment")
public class StatisticsDetailDialog extends DiceTablePopup {

	/**
	 * Set at the end of getContentViews and cleared in onDismiss; DetailAdapter's click handler
	 * dismisses the dialog through it.
	 */
	public static StatisticsDetailDialog instance;

	FootballTipService service;

	/**
	 * Taken from the table's history in the constructor and replaced by setSessions with any
	 * non-empty list.
	 */
	List<int[]> sessions;
	Leaderboard leaderboard;

	DetailAdapter adapter;
	/**
	 * Index into sessions of the session being shown; move keeps it between 0 and the last index.
	 */
	int position;
	/**
	 * Position that the last detail request was made for; starting at -1 means the first setChoice
	 * call never matches and always sends a request.
	 */
	int lastPosition = -1;
	/**
	 * Side last selected with the two choice images; move passes it back to setChoice so a new
	 * session is requested with the same side.
	 */
	boolean choice = false;

	int padding;

	ListView list;
	TextView dateText;
	TextView sessionText;
	TextView totalText;

	ImageView dice1Image;
	ImageView dice2Image;
	ImageView dice3Image;
	ImageView xiuImage;
	ImageView taiImage;
	ImageView prevButton;
	ImageView nextButton;
	TextView betText;
	TextView returnText;

	public StatisticsDetailDialog(FootballTipService service, DiceTable table) {
		super(service);
		this.service = service;
		if (table != null) {
			this.sessions = table.history;
		}
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.detail);
	}

	/**
	 * Picks the drawable for a die face; any value outside 2 to 6, including 1, falls back to the
	 * one-pip image.
	 */
	void setDiceImage(int value, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		int resid = R.drawable.dice_1;

		switch (value) {
		case 2:
			resid = R.drawable.dice_2;
			break;
		case 3:
			resid = R.drawable.dice_3;
			break;
		case 4:
			resid = R.drawable.dice_4;
			break;
		case 5:
			resid = R.drawable.dice_5;
			break;
		case 6:
			resid = R.drawable.dice_6;
			break;
		}
		imageView.setImageResource(resid);
	}

	public void setSessions(List<int[]> sessions) {
		if (sessions == null) {
			return;
		}
		if(sessions != null && sessions.size() > 0){
		this.sessions = sessions;
		// Set one before the last index so that move(true) steps onto the newest session: with 5
		// sessions it becomes 3 and move makes it 4, and with one session it starts at -1 and move
		// raises it to 0.
		position = sessions.size() - 2;
		move(true);
		}
	}

	public void setLeaderboard(Leaderboard leaderboard) {
		if (leaderboard == null) {
			return;
		}
		this.leaderboard = leaderboard;

		// Rows are refreshed for any leaderboard, before the table check below.
		adapter.notifyDataSetChanged();

		// Totals are shown only when the leaderboard's table id equals the id of the shown
		// session, so a reply for a session the user has already moved away from does not
		// overwrite them; an empty entry skips the check.
		int[] s = sessions.get(position);
		if (s.length > 0 && !leaderboard.tableId.equals("" + s[0])) {
			return;
		}

		if (returnText != null)
			returnText.setText(TextFormatter.formatInt((int) leaderboard.totalReturn));
		if (betText != null)
			betText.setText(TextFormatter.formatInt((int) leaderboard.totalBet));
	}

	/**
	 * Steps one place and stops at either end, so pressing next on the last session leaves it in
	 * place; the bounds check before showResult also covers an empty list.
	 */
	void move(boolean next) {
		if (next) {
			if (position < sessions.size() - 1) {
				position++;
			}
		} else {
			if (position > 0) {
				position--;
			}
		}
		if (position >= 0 && position <= sessions.size() - 1) {
			showResult(sessions.get(position));
		}
		// Re-sending the current choice makes setChoice request detail for the new position, while
		// its guard skips the request when the position did not change.
		setChoice(choice);

	}

	// Each entry holds the session id followed by the three dice values.
	void showResult(int[] r) {
		if (r.length != 4) {
			return;
		}
		// Sum of the three dice, e.g. 2, 5 and 6 give 13.
		int total = r[1] + r[2] + r[3];
		if (totalText != null)
			totalText.setText(total + "");
		if (sessionText != null)
			sessionText.setText("Session: #" + r[0]);
		if (dateText != null)
			dateText.setText(DateUtils.formatCurrentDate("dd/MM/yyyy"));

		setDiceImage(r[1], dice1Image);
		setDiceImage(r[2], dice2Image);
		setDiceImage(r[3], dice3Image);

	}

	void setChoice(boolean choice) {
		try{
			// A repeated click on the already-selected side for the same session does nothing,
			// avoiding a duplicate request.
			if (lastPosition == position && this.choice == choice) {
				return;
			}
		lastPosition = position;
		int[] s = sessions.get(position);
		this.choice = choice;
		if (choice) {
			taiImage.setImageResource(R.drawable.bt_tai_tk);
			xiuImage.setImageResource(R.drawable.bt_xiu1_tk);
		} else {
			taiImage.setImageResource(R.drawable.bt_tai1_tk);
			xiuImage.setImageResource(R.drawable.bt_xiu_tk);
		}
		// The request carries the session id from the entry's first slot and the chosen side; any
		// failure in this block, such as an empty list or missing views, is caught and printed.
		GameRequests.requestTableDetail(s[0] + "", choice, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View[] getContentViews() {
		View v = inflater.inflate(R.layout.dice_statistic_detail, null, false);

		list = (ListView) v.findViewById(R.id.lvContainer);
		if (adapter == null) {
			adapter = new DetailAdapter();
		}
		list.setAdapter(adapter);

		totalText = (TextView) v.findViewById(R.id.tvTotal);
		totalText.setTextColor(Color.parseColor("#fdd400"));
		returnText = (TextView) v.findViewById(R.id.tvTotalReturn);
		betText = (TextView) v.findViewById(R.id.tvTotalBet);
		sessionText = (TextView) v.findViewById(R.id.tvSession);
		dateText = (TextView) v.findViewById(R.id.tvDate);
		taiImage = (ImageView) v.findViewById(R.id.imgTai);
		xiuImage = (ImageView) v.findViewById(R.id.imgXiu);
		dice1Image = (ImageView) v.findViewById(R.id.imgDice1);
		dice2Image = (ImageView) v.findViewById(R.id.imgDice2);
		dice3Image = (ImageView) v.findViewById(R.id.imgDice3);
		prevButton = (ImageView) v.findViewById(R.id.imgPrev);
		nextButton = (ImageView) v.findViewById(R.id.imgNext);

		taiImage.setOnClickListener(this);
		xiuImage.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Recolours only the direct TextView children of the header row.
		ViewGroup container = (ViewGroup) v.findViewById(R.id.panelHeader);
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(Color.parseColor("#fdd400"));
			}
		}

		padding = AppUtils.dpToPixels(40);

		// Shows the newest session as soon as the views exist; a null list from a null table
		// leaves the panel blank.
		setSessions(sessions);

		instance = this;

		return new View[] { v };
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		case R.id.imgTai:
			setChoice(true);
			break;
		case R.id.imgXiu:
			setChoice(false);
			break;
		case R.id.imgPrev:
			move(false);
			break;
		case R.id.imgNext:
			move(true);
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		instance = null;
	}

	class DetailAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Empty until a leaderboard with bets arrives.
			if (leaderboard == null || leaderboard.bets == null) {
				return 0;
			}
			return leaderboard.bets.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dice_item_statistics_detail, parent, false);
			}
			// Each row shows one bet from the leaderboard; the avatar and name carry the Ranking
			// as their tag for the click handler.
			Ranking ranking = leaderboard.bets.get(position);

			TextView dateText = (TextView) convertView.findViewById(R.id.tvDate);
			Avatar avatarImg = (Avatar) convertView.findViewById(R.id.vAvatar);
			TextView nameText = (TextView) convertView.findViewById(R.id.tvName);
			TextView returnText = (TextView) convertView.findViewById(R.id.tvReturn);
			TextView betText = (TextView) convertView.findViewById(R.id.tvBet);

			// The time is parsed from the time field as it stands.
			dateText.setText(DateUtils.convertDateFormat(ranking.time, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss") + "");

			avatarImg.loadImageWithClick(ranking.avatarUrl, ranking.isVip, ranking.isSuperVip, this);

			nameText.setOnClickListener(this);

			avatarImg.setTag(ranking);
			nameText.setTag(ranking);
			nameText.setText(ranking.displayName);
			returnText.setText(TextFormatter.formatInt((int) ranking.amountReturn));
			betText.setText(TextFormatter.formatInt((int) ranking.amount));
			return convertView;
		}

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			// Only views tagged with a Ranking open a profile; after opening it, the panel is
			// hidden and this dialog dismissed.
			if (tag == null || !(tag instanceof Ranking)) {
				return;
			}
			Navigator.openUserProfile((Ranking) tag, true, true);
			if (service != null) {
				service.hidePanel();
			}

			if (instance != null) {
				instance.dismiss();
			}
		}
	}
}
