/*
 * Shows the jackpot of one session and the players who won it, with arrows to step to the previous
 * or next session. getContentViews wires the header fields, the winner list and both arrow
 * buttons, publishes the popup through current and asks for the latest jackpot. Each reply arrives
 * through setData, which fills the header, remembers the session id and replaces the winners. The
 * arrows send that remembered id, false for previous and true for next, so each step moves from
 * the session last shown.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.d.Wager;
import plus.stream.footballtip.widget.dice.util.GameRequests;

/**
 * Jackpot history: one session's jackpot at a time with its winners, stepped with prev and next.
 */
public class DiceNohuPopup extends DiceTablePopup {

    public static DiceNohuPopup current;

    /**
     * Session id of the jackpot on screen; setData replaces it and the arrow buttons send it.
     */
    String tableId = "";
    List<Wager> winners = new ArrayList<>();
    WinnerAdapter adapter = new WinnerAdapter();
    TextView sessionText, timeText, sideText, totalText;

    public DiceNohuPopup(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.dice_jackpot);
    }

    @Override
    public View[] getContentViews() {
        View v = inflater.inflate(R.layout.dice_popup_nohu_history, null, false);
        sessionText = (TextView) v.findViewById(R.id.tvSession);
        timeText = (TextView) v.findViewById(R.id.tvTime);
        sideText = (TextView) v.findViewById(R.id.tvSide);
        totalText = (TextView) v.findViewById(R.id.tvTotal);
        ((ListView) v.findViewById(R.id.lvContainer)).setAdapter(adapter);
        v.findViewById(R.id.imgPrev).setOnClickListener(this);
        v.findViewById(R.id.imgNext).setOnClickListener(this);
        current = this;
        // An empty table id asks for the latest jackpot.
        GameRequests.requestJackpotHistory("", true);
        return new View[]{v};
    }

    /**
     * args: table id, time, side, total jackpot (Long) and the winners (List of Wager).
     */
    public void setData(Object[] args) {
        // Missing or short arguments are ignored and leave the current session on screen.
        if (args == null || args.length < 5)
            return;
        tableId = "" + args[0];
        sessionText.setText("#" + tableId);
        timeText.setText("" + args[1]);
        // Matches "tai" regardless of case; any other value shows as small.
        sideText.setText("tai".equalsIgnoreCase("" + args[2]) ? R.string.big : R.string.small);
        totalText.setText(TextFormatter.formatLong((Long) args[3]));
        // Winners are replaced, not appended, since each reply describes one whole session.
        winners.clear();
        winners.addAll((List<Wager>) args[4]);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the close button first; prev and next fall through to the checks
        // below.
        super.onClick(view);
        if (view.getId() == R.id.imgPrev)
            GameRequests.requestJackpotHistory(tableId, false);
        else if (view.getId() == R.id.imgNext)
            GameRequests.requestJackpotHistory(tableId, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        current = null;
    }

    class WinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return winners.size();
        }

        @Override
        public Object getItem(int position) {
            return winners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Wager wager = winners.get(position);
            // Rows use the shared ranking layout, with the winner's jackpotAmount as the amount.
            return rankingRow(convertView, parent, position, wager, wager.jackpotAmount);
        }
    }
}
