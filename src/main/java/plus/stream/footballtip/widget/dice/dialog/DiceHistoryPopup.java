/*
 * Shows the signed-in player's past dice bets in a paged list inside the table panel.
 * getContentViews builds the list, publishes the popup through current and asks for page 0.
 * Replies come back through addRecords, which appends rows and clears the loading flag. Scrolling
 * to the last row asks for the following page. The loading and lastPage flags together allow one
 * request at a time and none after an empty reply, and onDismiss clears current.
 */
package plus.stream.footballtip.widget.dice.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.d.DiceRoll;
import plus.stream.footballtip.widget.dice.util.ChipConfig;
import plus.stream.footballtip.widget.dice.util.GameRequests;

/**
 * The player's own bets, one page at a time; scrolling to the end asks for the next page.
 */
public class DiceHistoryPopup extends DiceTablePopup {

    /**
     * Set when the content is built and cleared in onDismiss; being public and static, it lets
     * code outside the popup reach the open instance.
     */
    public static DiceHistoryPopup current;

    User user;
    ArrayList<DiceRoll> records = new ArrayList<>();
    HistoryAdapter adapter = new HistoryAdapter();
    /**
     * Index of the last page requested, set when the request goes out rather than when its reply
     * arrives.
     */
    int page = 0;
    boolean loading;
    boolean lastPage;

    public DiceHistoryPopup(FootballTipService service, User user) {
        super(service);
        this.user = user;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.history);
    }

    @Override
    public View[] getContentViews() {
        ListView list = (ListView) inflater.inflate(R.layout.dice_popup_list, null, false);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is on screen, e.g. first 15 plus 5 visible reaches 20
                // rows and asks for page + 1; an empty list also meets 0 + 0 >= 0, which the count
                // check rules out.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    requestPage(page + 1);
            }
        });
        current = this;
        requestPage(0);
        return new View[]{list};
    }

    void requestPage(int page) {
        // Drops the call while a reply is pending, after the last page, or without a user, so the
        // many scroll events during one load send a single request.
        if (loading || lastPage || user == null)
            return;
        loading = true;
        this.page = page;
        GameRequests.requestHistory(page, user.getAccessToken());
    }

    // An empty page ends the paging.
    public void addRecords(ArrayList<DiceRoll> rolls) {
        // Cleared before the checks so both branches end the pending request; a null list is
        // handled like an empty one.
        loading = false;
        if (rolls == null || rolls.isEmpty()) {
            lastPage = true;
            return;
        }
        // Rows are appended in the order replies arrive, and nothing here removes them.
        records.addAll(rolls);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        current = null;
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every field below is set on each call so a reused row keeps
            // nothing of its previous bet.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dice_item_history, parent, false);
            DiceRoll roll = records.get(position);
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(roll.dateCreated);
            ((TextView) convertView.findViewById(R.id.tvSession)).setText("#" + roll.tableId);
            ((TextView) convertView.findViewById(R.id.tvSide)).setText(roll.side == ChipConfig.BetSide.TAI ? R.string.big : R.string.small);
            ((TextView) convertView.findViewById(R.id.tvBet)).setText(TextFormatter.formatLong(roll.amount));
            ((TextView) convertView.findViewById(R.id.tvResult)).setText(roll.describeRoll());
            ((TextView) convertView.findViewById(R.id.tvReturn)).setText(TextFormatter.formatLong(roll.amountReturn));
            return convertView;
        }
    }
}
