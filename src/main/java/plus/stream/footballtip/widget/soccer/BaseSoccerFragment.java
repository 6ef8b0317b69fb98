/*
 * Base for soccer screens that turns incoming socket messages into events. onMessageReceived keeps
 * only messages whose id is bongdamsg and takes the event name from the message path. Known paths
 * go to SoccerDataParser, which calls back onParsed; onParsed unwraps the result and calls the
 * subclass's onEvent. Paths the parser does not handle reach onEvent with the raw message text.
 */
package plus.stream.footballtip.widget.soccer;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.AbstractScreenActivity;
import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.soccer.data.SoccerDataParser;
import plus.stream.footballtip.widget.tracking.EventLogger;

public abstract class BaseSoccerFragment extends BaseFragment implements EventLogger {

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onResponse(String text, int errorCode) {

    }

    @Override
    public void onMessageReceived(String msg) {
        // Messages with a missing or different id are dropped.
        String id = SoccerDataParser.parseId(msg);
        if (id != null && id.equals("bongdamsg")) {
            String eventName = SoccerDataParser.parsePath(msg);
            Logger.d("bongda:", "" + msg);
            // Known paths go to SoccerDataParser, which reports back through onParsed; any
            // other path goes straight to onEvent with the raw message.
            switch (eventName) {
                case "buyTip":
                    SoccerDataParser.parseMatchResult(this, msg);
                    break;
                case "update_match":
                case "match":
                    SoccerDataParser.parseMatchDetail(this, msg);
                    break;
                case "summary":
                    SoccerDataParser.parseSummary(this, msg);
                    break;
                case "statistic":
                    SoccerDataParser.parseStatistics(this, msg);
                    break;
                case "h2h":
                    SoccerDataParser.parseHeadToHeadData(this, msg);
                    break;
                default:
                    onEvent(eventName, msg);
                    break;
            }
        }
    }

    /**
     * Receives either a parsed object or, for paths that are not parsed, the raw message string.
     */
    public abstract void onEvent(String event, Object obj);


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host activity is an AbstractScreenActivity. The value passed to it is this
        // fragment's hasToolbarMenu().
        if (getActivity() != null) {
            ((AbstractScreenActivity) getActivity()).setNetworkAvailable(hasToolbarMenu());
        }
    }

    @Override
    public void onParsed(String event, Object... params) {
        // Callbacks with no parameters are ignored. Data events forward only the first parameter.
        if (params.length == 0)
            return;
        switch (event) {
            case "update_match":
            case "match":
            case "summary":
            case "statistic":
            case "h2h":
                onEvent(event, params[0]);
                break;
            case "buyTip":
                // Any exception thrown by onEvent or by the toasts is caught and ignored.
                try {
                    if (params != null) {

                        // The purchase counts as successful only when the first parameter reads
                        // "0" as text. In that case the whole parameter array goes to onEvent and
                        // a success toast appears; otherwise a failure toast appears.
                        if ("0".equalsIgnoreCase(params[0] + "")) {
                            onEvent(event, params);
                            AppUtils.showToast(getContext(), getString(R.string.buy_tip_done));
                        } else {
                            AppUtils.showToast(getContext(), getString(R.string.buy_tip_fails));
                        }
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.buy_tip_fails));
                    }
                } catch (Exception e) {
                }
                break;
        }

    }

}
