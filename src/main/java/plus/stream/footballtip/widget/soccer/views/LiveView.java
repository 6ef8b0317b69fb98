/*
 * Lists live matches. A raw "live" payload is parsed into fixtures, and the result replaces the
 * adapter's list, scrolls to the top and shows or hides the empty panel. Tip and match update
 * actions are forwarded directly to the adapter. Only a manual refresh sends a new live request.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.soccer.adapter.MatchListAdapter2;
import plus.stream.footballtip.widget.soccer.data.SoccerDataParser;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;

public class LiveView extends BaseSoccerView {
    RecyclerView liveList;
    ViewGroup emptyPanel;
    MatchListAdapter2 adapter;
    User host;
    /**
     * Captured once in getWidget when the view is built. The same Date goes to the adapter's
     * constructor and to every setMatches call, so it does not advance while the view lives.
     */
    Date date;

    public LiveView(Context context, User host) {
        super(context);
        this.host = host;
        getWidget();
    }

    @Override
    public void handleEvent(String action, Object object) {
        switch (action) {
            case "live":
                SoccerDataParser.parseFixtures(this, (String) object);
                break;
            case "buyTip":
            case "update_match":
            case "match":
                if (adapter != null) {
                    // The flag is true only for "buyTip". "update_match" and "match" pass false.
                    adapter.updateMatchTip(object, action.equals("buyTip"));
                }
                break;
        }
    }

    @Override
    public void onParsed(String event, Object[] data) {
        // A null or empty result is ignored and the previous list and panel state stay as they
        // are.
        if (data != null && data.length != 0) {
            switch (event) {
                case "live":
                    if (adapter != null) {
                        // The Collection in data[0] is copied into a new ArrayList before it is
                        // handed to the adapter.
                        ArrayList<Object> objects = new ArrayList<>((Collection<Object>) data[0]);
                        adapter.setMatches((ArrayList) objects, date);
                        liveList.smoothScrollToPosition(0);
                        if (emptyPanel != null) {
                            // The empty panel is shown exactly when the parsed list has no
                            // entries.
                            if (objects.size() == 0) {
                                emptyPanel.setVisibility(VISIBLE);
                            } else {
                                emptyPanel.setVisibility(GONE);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh(boolean isManual) {
        if (isManual) {
            SoccerMessageSender.sendLiveRequest();
        }
    }

    @Override
    public void getWidget() {
        date = new Date();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.soccer_fragment, this, true);
        emptyPanel = (ViewGroup) v.findViewById(R.id.panelNotExistLive);
        liveList = (RecyclerView) v.findViewById(R.id.rcvLeague);
        liveList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The date strip in the shared layout is hidden for this tab.
        v.findViewById(R.id.soccTabDate).setVisibility(GONE);
        if (adapter == null) {
            adapter = new MatchListAdapter2(getContext(), date);
        }
        liveList.setAdapter(adapter);
    }
}
