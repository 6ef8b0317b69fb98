/*
 * Holds the websocket connection and the floating dice overlay for the app's activities.
 * onStartCommand connects the socket and registers listener, whose onMessage passes each text to
 * dispatchCommand. Game commands go to routeMessage, which hands the payload, with this service,
 * to a DiceMessageParser method. onParsed then forwards the typed result to the GameListener set
 * by setCallback, or to whichever history, ranking, detail or jackpot popup is showing. Other
 * commands reach every StringCallback added with addListener. An activity listener on the app
 * hides, restores or removes the overlay as activities start, stop, pause and resume.
 */
package plus.stream.footballtip.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.network.FragmentCallbacks;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dice.c.GameListener;
import plus.stream.footballtip.widget.dice.c.StringCallback;
import plus.stream.footballtip.widget.dice.d.Bet;
import plus.stream.footballtip.widget.dice.d.DiceRoll;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.Leaderboard;
import plus.stream.footballtip.widget.dice.d.TeamInfo;
import plus.stream.footballtip.widget.dice.d.Timestamped;
import plus.stream.footballtip.widget.dice.dialog.DiceHistoryPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceNohuPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceRankingPopup;
import plus.stream.footballtip.widget.dice.dialog.StatisticsDetailDialog;
import plus.stream.footballtip.widget.dice.util.DiceMessageParser;
import plus.stream.footballtip.widget.dice.util.GameRequests;
import plus.stream.footballtip.widget.dice.views.DiceFloatView;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * This is the bound service that owns the websocket connection and the floating dice overlay. It
 * routes game messages from the socket to the parser and then back through onParsed to the single
 * GameListener.
 */
public class FootballTipService extends Service implements EventLogger{
    // Binder given to clients
    private LocalBinder binder = new LocalBinder();
    /**
     * Countdown tick length in milliseconds, one tick per second.
     */
    long tickInterval = 1000;
    /**
     * The current round. startRoundTimer replaces it, while updateRound patches its volume and
     * count fields in place.
     */
    public DiceTable round;
    /**
     * At most one countdown runs. startRoundTimer cancels the previous one, and forwardResult
     * cancels it when the dice result arrives.
     */
    CountDownTimer timer;
    /**
     * Keeps showOverlay from adding a second overlay. removeOverlay clears it even when no overlay
     * object exists.
     */
    private boolean overlayAdded = false;
    /**
     * Set by updatePanelVisibility to whether the dice view was anything but GONE just before it
     * hides the panels; secondPanelVisible does the same for the lucky wheel view.
     */
    public boolean panelVisible = false;
    public boolean secondPanelVisible = false;
    /**
     * The single game listener. Each forward method drops its value while this is null.
     */
    GameListener callback;
    private DiceFloatView overlay;
    /**
     * Socket listener: text messages go to dispatchCommand, and every connect, including a
     * reconnect, joins the chat.
     */
    private FragmentCallbacks listener = new FragmentCallbacks() {
        @Override
        public Context getContext() {
            return FootballTipService.this;
        }

        @Override
        public void onMessage(String message) {
            dispatchCommand(message);
        }

        @Override
        public void onConnected(ServerMessage socket, boolean reconnect) {
            super.onConnected(socket, reconnect);
            GameRequests.joinChat();
        }
    };
    /**
     * Set when a switch to landscape removed an overlay, so the next switch to portrait adds one
     * back.
     */
    private boolean restoreOverlay = false;
    /**
     * Receive the full text of every command that dispatchCommand does not handle itself.
     */
    List<StringCallback> listeners = new ArrayList<>();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public FootballTipService getService() {
            // Return this instance so clients can call public methods
            return FootballTipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder and therefore this same service instance.
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Screen size is re-read first, so an overlay re-added for portrait is created after
            // the new size is known.
            AppUtils.readScreenSize((WindowManager) getSystemService(WINDOW_SERVICE));
            // Portrait with an overlay, then landscape, removes it and sets restoreOverlay. Back
            // in portrait, showOverlay adds it again. If no overlay was present in landscape,
            // portrait adds nothing.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (overlayAdded) {
                    removeOverlay();
                    restoreOverlay = true;
                } else {
                    restoreOverlay = false;
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (restoreOverlay) {
                    showOverlay();
                }
            }
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }


    @Override
    public void onDestroy() {
        // Teardown stops TimeSync ticking and clears its listeners, disconnects the socket and
        // removes the overlay before the framework's own onDestroy.
        Logger.log("Service", "Service destroy");
        TimeSync.getInstance().stop();
        WebSocketManager.getInstance().disconnect();
        removeOverlay();
        super.onDestroy();
    }

    /**
     * Visibility is read before both panels are hidden, so the flags keep the state from before
     * the activity left. With no overlay, nothing changes.
     */
    void updatePanelVisibility(){
        if (overlay != null){
            if (overlay.diceGameView != null) {
                panelVisible = overlay.diceGameView.getVisibility() != View.GONE;
            }
            if (overlay.luckyWheelView != null){
                secondPanelVisible = overlay.luckyWheelView.getVisibility() != View.GONE;
            }
            overlay.hideDiceViews(true);
            overlay.hideLuckyWheelViews(true);
        }
    }

    private void dispatchCommand(String message) {
        String command = DiceMessageParser.parseId(message);
        switch (command) {
            // These fifteen game commands are parsed via routeMessage. loginResponse is parsed
            // too, but onParsed has no case for it, so nothing is forwarded for it.
            case "txNewRound":
            case "txVolumeChange":
            case "txbet":
            case "txResult":
            case "txMyBetValue":
            case "txErrMsg":
            case "txWin":
            case "newbalance":
            case "txhistoryResponse":
            case "txleaderboardResponse":
            case "txTableDetailResponse":
            case "loginResponse":
            case "txchatmsg":
            case "txJackpot":
            case "txJackpotHistoryResponse":
                routeMessage(command, message);
                break;
            // totalUnreadInbox acts only when the current activity is a MainActivity, which then
            // unregisters its connectivity receiver. It is not passed to the string listeners.
            case "totalUnreadInbox":
                if(getApplication() != null && getApplication() instanceof FootballtipApp){
                    BaseActivity activity = Navigator.getCurrentActivity();
                    if(activity != null && activity instanceof MainActivity){
                        ((MainActivity)activity).unregisterConnectivityReceiver();
                    }
                }
                break;
            default:
                if(listeners != null && listeners.size() > 0){
                    // Forward any other message to the registered listeners
                    for(StringCallback sc : listeners){
                        // Each listener gets the whole message, in the order the listeners were
                        // added.
                        sc.onString(message);
                    }
                }
                break;
        }
    }

    /**
     * False for no activity and for StreamActivity2 or LoginActivity, where the panels are kept
     * hidden.
     */
    boolean shouldShowOverlay(Activity activity) {
        return activity != null && !(activity instanceof StreamActivity2 || activity instanceof LoginActivity);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command connects again, registers listener again and sets a new activity
        // listener on the app.
        WebSocketManager.getInstance().connect();
        WebSocketManager.getInstance().registerAppListener(listener);
        ((FootballtipApp) getApplication()).setListener(new FootballtipApp.ActivityListener() {
            // These remember the last activity that started and has not yet been followed by a
            // stop.
            Activity startedActivity;
            boolean started;

            @Override
            public void onStarted(Activity activity) {
                started = true;
                startedActivity = activity;
            }

            @Override
            public void onStopped(Activity activity) {
                // Between activities, A to B runs B's start before A's stop. A stops while started
                // is true and startedActivity is B, so the panels are left alone. Later, with the
                // app in the background, B stops with started false, and the visibility is saved
                // and the panels hidden.
                if (!started || activity == startedActivity) {
                    updatePanelVisibility();
                }
                started = false;
            }

            @Override
            public void onPaused(Activity activity) {
                // Every pause clears the game listener's state and toggles the keyboard for the
                // current activity.
                if (callback != null) {
                    callback.clearAll();
                }
                AppUtils.toggleKeyboardIfAccepting(Navigator.getCurrentActivity());
            }

            @Override
            public void onResumed(Activity activity) {
                // A login screen removes the overlay entirely. Otherwise a surviving overlay is
                // restored for eligible activities, or has its visibility saved and its panels
                // hidden for StreamActivity2.
                if (activity instanceof LoginActivity){
                    removeOverlay();
                }
                if (overlay != null){
                    if (shouldShowOverlay(activity)) {
                        overlay.restoreDiceView(false);
                        overlay.restoreLuckyWheel(false);
                    } else {
                        updatePanelVisibility();
                    }
                }
            }
        });
        // The system does not recreate this service after killing it unless it is started again.
        return START_NOT_STICKY;
    }

    public void setCallback(GameListener callback) {
        this.callback = callback;
    }

    void startRoundTimer(DiceTable round) {
        this.round = round;
        if (timer != null) {
            timer.cancel();
        }
        // The timer runs one second longer than the round. For secondsLeft = 30, it lasts
        // 31000 ms and the first tick reports 31 - 1 = 30, so the shown countdown starts at the
        // round length.
        timer = new CountDownTimer((round.secondsLeft * 1000) + 1000, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    // Integer division drops partial seconds, so 12600 ms left reports 12 - 1 =
                    // 11.
                    int remain = (int) (millisUntilFinished / 1000) - 1;
                    callback.onIntValue(remain);
                }
            }


            @Override
            public void onFinish() {
            }
        };
        timer.start();
        // The listener gets the new table only after the countdown has started.
        if (callback != null) {
            callback.onDiceTable(round);
        }
    }

    void updateRound(DiceTable round) {
        // A volume change copies only the four volume and count fields into the current round. This
        // keeps the timer's round object and its other fields intact.
        if (this.round != null) {
            this.round.xiuVolume = round.xiuVolume;
            this.round.taiVolume = round.taiVolume;
            this.round.taiCount = round.taiCount;
            this.round.xiuCount = round.xiuCount;
        } else {
            // With no current round yet, the incoming object becomes the round.
            this.round = round;
        }
        if (callback != null) {
            callback.onDiceTableUpdate(this.round);
        }
    }

    public void updateBalance(long balance, boolean immediate) {
        // Only immediate updates reach the listener; onParsed always passes true.
        if (callback != null && immediate) {
            callback.onLongUpdate(balance);
        }
    }

    void forwardBet(Bet bet) {
        if (callback != null) {
            callback.onBet(bet);
        }
    }

    void forwardResult(int[] result) {
        // The countdown stops once the dice are known, so no ticks arrive after the result.
        if (timer != null) {
            timer.cancel();
        }
        if (callback != null) {
            callback.onIntArray(result);
        }
    }

    void forwardWin(long win) {
        if (callback != null) {
            callback.onLongValue(win);
        }
    }

    private void forwardLongs(long[] values) {
        if (callback != null) {
            callback.onLongArray(values);
        }
    }

    private void forwardError(String message) {
        if (callback != null) {
            callback.onString(message);
        }
    }

    void forwardChatMessage(TeamInfo message) {
        if (callback != null) {
            callback.onTeamInfo(message);
        }
    }

    void updateHistoryDialog(ArrayList<DiceRoll> history) {
        // Records reach the popup only while its static current instance is showing; otherwise
        // they are dropped. The ranking and detail updates below follow the same rule.
        if (DiceHistoryPopup.current != null && DiceHistoryPopup.current.isShowing()) {
            DiceHistoryPopup.current.addRecords(history);
        }
    }

    void updateLeaderboard(ArrayList<Timestamped> leaderboard) {
        if (DiceRankingPopup.current != null && DiceRankingPopup.current.isShowing()) {
            DiceRankingPopup.current.addRankings(leaderboard);
        }
    }

    void updateTableDetail(Leaderboard record) {
        if (StatisticsDetailDialog.instance != null && StatisticsDetailDialog.instance.isShowing()) {
            StatisticsDetailDialog.instance.setLeaderboard(record);
        }
    }

    public boolean isOverlayShowing() {
        // False with no overlay; otherwise the answer comes from the overlay's dismissTable.
        return overlay != null && overlay.dismissTable();
    }

    public boolean isPanelShown() {
        // View.isShown also needs every ancestor to be visible and the view attached to a window.
        return overlay != null && overlay.diceGameView != null && overlay.diceGameView.isShown();
    }

    public void hidePanel() {
        if (overlay != null) {
            overlay.hideDiceViews(false);
        }
    }

    public void hideSecondPanel() {
        if (overlay != null) {
            overlay.hideLuckyWheelViews(false);
        }
    }

    public void showPanel() {
        if (overlay != null) {
            overlay.restoreDiceView(true);
        }
    }

    public void showSecondPanel() {
        if (overlay != null) {
            overlay.restoreLuckyWheel(true);
        }
    }

    public void disableTaiXiu(){
        // Stores isOnTaiXiu as 0 and removes the overlay. showOverlay itself checks
        // AppUtils.taiXiuEnabled, not this preference.
        SharedPreferences taiXiuPref = this.getSharedPreferences("FootballTipTaiXiuPref", Activity.MODE_PRIVATE);
        taiXiuPref.edit().putInt("isOnTaiXiu", 0).apply();
        removeOverlay();
    }

    public void showOverlay() {
        // The overlay needs both a host activity and AppUtils.taiXiuEnabled. If either is
        // missing, any existing overlay is removed.
        if (Navigator.getCurrentActivity() != null && AppUtils.taiXiuEnabled) {
            // The flag is set before building, so repeated calls add at most one overlay. The
            // overlay is tied to the activity current at this moment.
            if (!overlayAdded) {
                overlayAdded = true;
                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                overlay = new DiceFloatView(this, mWindowManager, Navigator.getCurrentActivity());
                overlay.initView();
                overlay.addToWindow();
            }
        } else {
            removeOverlay();
        }
    }

    public void removeOverlay() {
        // With no overlay object, this only clears the flag.
        overlayAdded = false;
        if (overlay != null) {
            overlay.removeViews();
            overlay = null;
        }
    }

    public void routeMessage(String command, String payload) {
        // Each parser method receives this service. Commands not listed here are ignored.
        switch (command) {
            case "txNewRound":
                DiceMessageParser.parseRoundState(this, payload);
                break;
            case "txVolumeChange":
                DiceMessageParser.parseVolumes(this, payload);
                break;
            case "txbet":
                DiceMessageParser.parseBet(this, payload);
                break;
            case "txResult":
                DiceMessageParser.parseDice(this, payload);
                break;
            case "txMyBetValue":
                DiceMessageParser.parseBetValues(this, payload);
                break;
            case "txErrMsg":
                DiceMessageParser.parseMessage(this, payload);
                break;
            case "txWin":
                DiceMessageParser.parseWinValue(this, payload);
                break;
            case "newbalance":
                DiceMessageParser.parseBalance(this, payload);
                break;
            case "txhistoryResponse":
                DiceMessageParser.parseBetHistory(this, payload);
                break;
            case "txleaderboardResponse":
                DiceMessageParser.parseTopPlayers(this, payload);
                break;
            case "txTableDetailResponse":
                DiceMessageParser.parseRoundHistory(this, payload);
                break;
            case "loginResponse":
                DiceMessageParser.parseUserInfo(this, payload);
                break;
            case "txchatmsg":
                DiceMessageParser.parseChatMessage(this, payload);
                break;
            case "txJackpot":
                DiceMessageParser.parseJackpotTotals(this, payload);
                break;
            case "txJackpotHistoryResponse":
                DiceMessageParser.parseJackpotWinners(this, payload);
                break;
        }
    }

    @Override
    public void onParsed(String command, Object[] args) {
        // Empty results are ignored. Elsewhere args[0] must match the type each case casts to, and
        // a mismatch throws ClassCastException.
        if (args == null || args.length == 0) return;
        switch (command) {
            case "txNewRound":
                startRoundTimer((DiceTable) args[0]);
                break;
            case "txVolumeChange":
                updateRound((DiceTable) args[0]);
                break;
            case "txbet":
                forwardBet((Bet) args[0]);
                break;
            case "txResult":
                forwardResult((int[]) args[0]);
                break;
            case "txMyBetValue":
                forwardLongs((long[]) args[0]);
                break;
            case "txErrMsg":
                forwardError((String) args[0]);
                break;
            case "txWin":
                // The boxed Long is unboxed into the long parameter.
                forwardWin((Long) args[0]);
                break;
            case "newbalance":
                updateBalance((Long) args[0], true);
                break;
            case "txhistoryResponse":
                updateHistoryDialog((ArrayList<DiceRoll>) args[0]);
                break;
            case "txleaderboardResponse":
                updateLeaderboard((ArrayList<Timestamped>) args[0]);
                break;
            case "txTableDetailResponse":
                updateTableDetail((Leaderboard) args[0]);
                break;
            case "txchatmsg":
                forwardChatMessage((TeamInfo) args[0]);
                break;
            case "txJackpot":
                // Only the jackpot case checks the element type before passing it on.
                if (callback != null && args[0] instanceof long[]) {
                    callback.onLongArrayUpdate((long[]) args[0]);
                }
                break;
            case "txJackpotHistoryResponse":
                if (DiceNohuPopup.current != null && DiceNohuPopup.current.isShowing()) {
                    // The jackpot history popup receives the whole args array, not just its first
                    // element.
                    DiceNohuPopup.current.setData(args);
                }
                break;
        }
    }

    public void addListener(StringCallback listener) {
        // A null listener is ignored. Duplicates are kept, and a listener added twice gets each
        // message twice.
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        if(listener != null){
            this.listeners.add(listener);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task also stops the service.
        stopSelf();
    }
}
