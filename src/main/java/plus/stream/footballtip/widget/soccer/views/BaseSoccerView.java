package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.widget.RelativeLayout;

import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Common base for the soccer tab views: each builds its layout in getWidget, forwards raw event
 * payloads through handleEvent and receives parsed results through onParsed.
 */
public abstract class BaseSoccerView extends RelativeLayout implements EventLogger {
    public BaseSoccerView(Context context) {
        super(context);
    }

    public abstract void handleEvent(String action, Object object);

    public abstract void onRefresh(boolean isManal);

    public abstract void getWidget();
}
