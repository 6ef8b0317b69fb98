/*
 * Lets the login screen switch between two preset backends at runtime and keeps an on-screen log
 * of the switch. A button click opens a list dialog. Picking an entry disconnects the
 * WebSocketManager, stores the new base and socket URLs in AppUtils, and reconnects three seconds
 * later. Each step is appended to a scrolling log panel, and onConnectionResult adds the last
 * line.
 */
package plus.stream.footballtip.widget.server;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

public class ServerChooser implements View.OnClickListener {
    private final LoginActivity activity;
    ViewGroup container;
    ViewGroup logPanel;
    AppCompatButton serverButton;
    ScrollView logScroll;

    /**
     * The layout must hold btnChooseServer and panelLog, and panelLog's parent must be a
     * ScrollView for the cast below to work.
     */
    public ServerChooser(LoginActivity activity, ViewGroup container) {
        this.container = container;
        this.activity = activity;
        this.serverButton = (AppCompatButton) container.findViewById(R.id.btnChooseServer);
        this.logPanel = (ViewGroup) container.findViewById(R.id.panelLog);
        this.logScroll = (ScrollView) logPanel.getParent();
        this.serverButton.setOnClickListener(this);
    }

    /**
     * The scroll is posted 100 ms later so the new row is part of the layout before the view
     * scrolls to the bottom.
     */
    private void appendLog(String txt) {
        TextView v = new TextView(activity);
        v.setText("" + txt);
        v.setColorText(2);
        v.setTextSize(10);
        logPanel.addView(v);
        logScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                logScroll.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    private void showToast(String msg) {
        AppUtils.showToast(activity, msg);
    }


    void showServerDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle("Choose Server").setItems(new CharSequence[]{"Product", "Dev"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index other than 0 or 1 leaves both URLs blank, and the check below returns.
                String serverUrl = "";
                String socketUrl = "";
                switch (which) {
                    case 0:
                        serverUrl = "http://api.matchcenter.example/";
                        socketUrl = "wss://stream.livecast.example:8443/one2many";
                        break;
                    case 1:
                        serverUrl = "http://apidev.matchcenter.example:8028/";
                        socketUrl = "wss://devstream.livecast.example:8445/one2many";
                        break;
                }

                // Picking the backend already in use also returns, so it causes no disconnect and
                // reconnect.
                if (AppUtils.cachedSocketUrl.equals(socketUrl) || TextFormatter.isBlank(socketUrl) || TextFormatter.isBlank(serverUrl))
                    return;

                WebSocketManager.getInstance().disconnect();
                appendLog("Disconnect: " + AppUtils.cachedSocketUrl);
                // Both URLs are updated before the delayed connect, so by the time it runs
                // AppUtils already holds the chosen values.
                AppUtils.cachedBaseUrl = serverUrl;
                AppUtils.cachedSocketUrl = socketUrl;
                showToast("THIS IS DEV FUNCTION. Pls wait 3 seconds");
                // The Handler is created inside the dialog click on the main thread, so the
                // connect and its log line run there after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebSocketManager.getInstance().connect();
                        appendLog("Connecting: " + AppUtils.cachedSocketUrl);
                    }
                }, 3000);
            }
        });
        b.create().show();
    }

    /**
     * Shows a toast and logs the URL from AppUtils.getSocketUrl, and does the same whatever
     * connectFailed holds.
     */
    public void onConnectionResult(boolean connectFailed) {
        showToast("connected");
        appendLog("Connected: " + AppUtils.getSocketUrl());
    }

    @Override
    public void onClick(View v) {
        // Only the choose-server button opens the dialog, and it is the one view this listener is
        // set on.
        if (v.getId() == R.id.btnChooseServer) {
            showServerDialog();
        }
    }
}
