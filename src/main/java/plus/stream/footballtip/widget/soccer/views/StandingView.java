/*
 * Standings tab. Raw "standing" payloads are parsed by SoccerDataParser, and the first parsed
 * element chooses which adapter shows the second. A type 0 result fills the TipListAdapter set up
 * in getWidget. Any other type creates a SectionAdapter the first time and swaps it into the list.
 * The key and title arguments are not used.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.soccer.adapter.TipListAdapter;
import plus.stream.footballtip.widget.soccer.data.SoccerDataParser;

public class StandingView extends BaseSoccerView {
    RecyclerView standingList;
    TipListAdapter standingAdapter;
    TipListAdapter.SectionAdapter headerAdapter;

    public StandingView(Context context, String key, String title) {
        super(context);
        getWidget();
    }

    @Override
    public void handleEvent(String action, Object object) {
        switch (action) {
            case "standing":
                SoccerDataParser.parseStandingsTable(this, (String) object);
                break;
        }
    }

    @Override
    public void onParsed(String event, Object[] data) {
        switch (event) {
            case "standing":
                // data[0] must be a non-null Integer, because unboxing null throws. data[1] holds
                // the items handed to whichever adapter is chosen.
                int tableType = (Integer) data[0];
                if (tableType == 0) {
                    if (standingAdapter != null) {
                        standingAdapter.setItems(data[1]);
                    }
                } else {
                    // The swap happens only once, and nothing here attaches standingAdapter to the
                    // list again afterwards.
                    if (headerAdapter == null) {
                        headerAdapter = new TipListAdapter.SectionAdapter(getContext());
                        standingList.setAdapter(headerAdapter);
                    }
                    headerAdapter.setItems(data[1]);
                }
                break;
        }

    }

    @Override
    public void onRefresh(boolean isManual) {

    }

    @Override
    public void getWidget() {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.soccer_standing_fragment, this, true);
        standingList = (RecyclerView) v.findViewById(R.id.rcvStanding);
        standingList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // getWidget runs only from the constructor, so the adapter is created here on first build.
        if (standingAdapter == null) {
            standingAdapter = new TipListAdapter(getContext());
        }
        if (standingList != null) {
            standingList.setAdapter(standingAdapter);
        }
    }
}
