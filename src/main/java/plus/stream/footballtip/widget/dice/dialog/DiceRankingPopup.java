/*
 * Lists the dice table's top players with their winnings inside the table panel. getContentViews
 * builds the list, publishes the popup through current and sends one leaderboard request. The
 * reply goes to addRankings, which redraws the rows. onDismiss clears current, and nothing here
 * asks again while the popup stays open.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.widget.dice.d.Timestamped;
import plus.stream.footballtip.widget.dice.util.GameRequests;

/**
 * Top winners of the dice table; the list arrives through the service after the request.
 */
public class DiceRankingPopup extends DiceTablePopup {

    public static DiceRankingPopup current;

    ArrayList<Timestamped> rankings = new ArrayList<>();
    RankingAdapter adapter = new RankingAdapter();

    public DiceRankingPopup(FootballTipService service) {
        super(service);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.dice_ranking);
    }

    @Override
    public View[] getContentViews() {
        ListView list = (ListView) inflater.inflate(R.layout.dice_popup_list, null, false);
        list.setAdapter(adapter);
        current = this;
        GameRequests.requestLeaderboard();
        return new View[]{list};
    }

    // Each reply is the whole leaderboard, so it replaces the rows.
    public void addRankings(ArrayList<Timestamped> items) {
        rankings.clear();
        // A null reply leaves the list empty rather than keeping the old rows.
        if (items != null)
            rankings.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        current = null;
    }

    class RankingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankings.size();
        }

        @Override
        public Object getItem(int position) {
            return rankings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // winAmount holds the amount won.
            Timestamped player = rankings.get(position);
            // Place, avatar and name come from the shared rankingRow, so position 0 shows as place
            // 1.
            return rankingRow(convertView, parent, position, player, player.winAmount);
        }
    }
}
