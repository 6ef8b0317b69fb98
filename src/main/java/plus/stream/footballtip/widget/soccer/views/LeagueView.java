/*
 * Shows the rounds and matches of one league as a vertical list, with the date strip hidden. Raw
 * "detail" payloads go to SoccerDataParser.parseRounds, and the parsed list comes back through
 * onParsed into MatchListAdapter. The adapter's position callback records a row to jump to. A
 * global layout listener waits until the list has rows, then jumps there and smooth-scrolls to the
 * same row one second later.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.widget.soccer.adapter.LinearLayoutManagerWithSmoothScroller;
import plus.stream.footballtip.widget.soccer.adapter.MatchListAdapter;
import plus.stream.footballtip.widget.soccer.data.SoccerDataParser;

public class LeagueView extends BaseSoccerView {
    private String tabKey, tabTitle;
    private RecyclerView leagueList;
    private MatchListAdapter adapter;
    private SoccTabDate tabDate;
    /**
     * scrollPosition and needScroll are written by the adapter's position callback and read by the
     * layout listener.
     */
    private int scrollPosition;
    private boolean needScroll = false;

    public LeagueView(Context context, String key, String title) {
        super(context);
        tabKey = key;
        tabTitle = title;
        getWidget();
    }

    /**
     * Only "detail" is handled, and its payload must be a String. Other actions are ignored.
     */
    @Override
    public void handleEvent(String action, Object object) {
        switch (action) {
            case "detail":
                SoccerDataParser.parseRounds(this, (String) object);
                break;
        }
    }

    @Override
    public void onParsed(String event, Object[] data) {
        switch (event) {
            case "detail":
                if (adapter != null) {
                    adapter.setMatches((ArrayList) data[0]);
                }
                break;
        }
    }

    @Override
    public void onRefresh(boolean isManual) {

    }

    @Override
    public void getWidget() {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.soccer_fragment, this, true);
        tabDate = (SoccTabDate) v.findViewById(R.id.soccTabDate);
        tabDate.setVisibility(GONE);
        leagueList = (RecyclerView) v.findViewById(R.id.rcvLeague);
        leagueList.setHasFixedSize(true);
        if (adapter == null) {
            adapter = new MatchListAdapter(getContext(), new MatchListAdapter.OnPositionListener() {
                @Override
                public void onPositionReached(int pos) {
                    needScroll = true;
                    scrollPosition = pos;
                }
            });
        }

        // This listener runs on every layout pass. Requiring child rows means there are items to
        // scroll to. needScroll is cleared first so each recorded position is used only once.
        leagueList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (leagueList.getChildCount() > 0 && needScroll) {
                    needScroll = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The instant jump brings the target near the viewport. The smooth
                            // scroll 1000 ms later then settles it exactly, because the layout can
                            // still shift after the first jump.
                            leagueList.scrollToPosition(scrollPosition);
                            leagueList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    leagueList.smoothScrollToPosition(scrollPosition);
                                }
                            }, 1000);
                        }
                    }, 0);
                }
            }
        });
        // The layout manager is set before the adapter, so the first layout already uses it.
        leagueList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext(), LinearLayoutManager.VERTICAL, false));
        leagueList.setAdapter(adapter);
    }
}
