/*
 * Match list for a chosen day, with a date strip above it. Picking a date calls loadDate, which
 * asks SoccerMessageSender for that day and records it in selectedDate. The raw "main" reply
 * arrives through handleEvent, is parsed, and onParsed passes the list to the adapter along with
 * selectedDate. "favourite" replies show a success message when their status is 1, and tip and
 * match updates go straight to the adapter.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.support.UiStrings;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.soccer.adapter.MatchListAdapter2;
import plus.stream.footballtip.widget.soccer.data.SoccerDataParser;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;

public class MainView extends BaseSoccerView {
    public SoccTabDate tabDate;
    RecyclerView mainList;
    MatchListAdapter2 adapter;
    User host;
    /**
     * loadDate sets this to false when the same day is reloaded. onParsed scrolls to the top only
     * while it is true, so a manual refresh of the current day keeps the user's scroll position.
     */
    boolean firstLoad = true;
    Date selectedDate;
    private Date lastClickedDate;
    final String logTag = "SoccMain";

    public MainView(Context context, User host) {
        super(context);
        this.host = host;
        getWidget();
    }

    @Override
    public void handleEvent(String action, Object object) {
        switch (action) {
            case "favourite":
                try {
                    // The payload is turned into a String and parsed as JSON. Bad JSON, or a
                    // missing "data" object that makes optInt fail, is caught and ignored without
                    // a message.
                    JSONObject obj = new JSONObject("" + object);
                    JSONObject data = obj.optJSONObject("data");
                    int status = data.optInt("status");
                    if (1 == status) {
                        String successMessage = UiStrings.enrolmentSuccessMessage;
                        AppUtils.showMessage(getContext(), successMessage);
                    }
                } catch (Exception e) {
                }
                break;
            case "main":
                Logger.log(logTag, "start process main " + System.currentTimeMillis());
                SoccerDataParser.parseLeaguesAndMatches(this, (String) object);
                break;
            case "buyTip":
            case "update_match":
            case "match":
                if (adapter != null) {
                    adapter.updateMatchTip(object, action.equals("buyTip"));
                }
                break;
        }
    }

    @Override
    public void onParsed(String event, Object[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        switch (event) {
            case "main":
                Logger.log(logTag, "process main parser done " + System.currentTimeMillis());
                if (adapter != null) {
                    // selectedDate is the day most recently requested through loadDate.
                    adapter.setMatches((ArrayList) data[0], selectedDate);
                    if (firstLoad) {
                        mainList.smoothScrollToPosition(0);
                    }
                }
                break;
        }
    }

    /**
     * With no selection yet, or a null date, this loads today and sets firstLoad. Otherwise it
     * loads only on a manual refresh or a different day. For example, tapping 3 May while 3 May is
     * shown and isManual is false returns without a request. A manual refresh of the same day
     * sends the request and clears firstLoad.
     */
    void loadDate(Date date, boolean isManual) {
        if (selectedDate == null || date == null) {
            date = new Date();
            firstLoad = true;
        } else {
            if (isManual || (DateUtils.compareDays(selectedDate, date) != 0)) {

            } else {
                return;
            }
        }
        if (DateUtils.compareDays(selectedDate, date) == 0) {
            firstLoad = false;
        }

        SoccerMessageSender.sendMainDate(date);
        selectedDate = date;
    }

    @Override
    public void onRefresh(boolean isManual) {
        if (isManual) {
            // Re-requests the current day. If nothing was selected yet, selectedDate is null and
            // loadDate falls back to today.
            loadDate(selectedDate, true);
        }
    }

    @Override
    public void getWidget() {
        Logger.log("send_ms_oncreate", "" + System.currentTimeMillis());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.soccer_fragment, this, true);
        tabDate = (SoccTabDate) v.findViewById(R.id.soccTabDate);
        tabDate.setHandlerClick(new SoccTabDate.DateSelectionListener() {
            @Override
            public void onReload() {
                if (mainList != null) {
                    mainList.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onDateSelected(Date date, int position) {
                if (date != null) {
                    // lastClickedDate drops repeated taps on the same day before loadDate is
                    // reached.
                    if (lastClickedDate == null || 0 != DateUtils.compareDays(lastClickedDate, date)) {
                        Logger.log("send_ms_click_tab_date", date.toString());
                        loadDate(date, false);
                        lastClickedDate = date;
                    }
                }
            }
        });
        mainList = (RecyclerView) v.findViewById(R.id.rcvLeague);
        mainList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (adapter == null) {
            // getWidget runs from the constructor, so selectedDate is still null here and the
            // adapter starts without a date.
            adapter = new MatchListAdapter2(getContext(), selectedDate);
        }
        mainList.setAdapter(adapter);
        // Posting defers scheduleScroll to a later message-loop pass, after construction has
        // finished.
        tabDate.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabDate.scheduleScroll();
            }
        }, 0);
    }
}
