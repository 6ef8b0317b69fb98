/*
 * Gives the app's activities a shared lifecycle. It restores the logged-in User from saved state
 * or the launching intent. On resume it registers a WebSocket channel listener, a connectivity
 * receiver and a preference listener, and on pause it removes all three. Incoming socket text goes
 * through the FragmentCallbacks built in initSocket, reaches any external listener, and is then
 * parsed and dispatched by handleJsonMessage. Back presses, keyboard heights and activity results
 * go to registered handler and listener lists. The overlay service is bound and shown only when
 * the TaiXiu preference is on and overlay permission is present, and a date-gated dialog asks for
 * that permission.
 */
package plus.stream.footballtip.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soccer.gfb.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.callback.ActionCallback;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.SettingFragment;
import plus.stream.footballtip.network.FragmentCallbacks;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.listener.ActivityCallbacks;
import plus.stream.footballtip.service.permission.PermissionHelper;
import plus.stream.footballtip.service.permission.PermissionResult;
import plus.stream.footballtip.service.permission.PermissionStatus;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.login.LoginCallback;
import plus.stream.footballtip.widget.dialog.LoadingDialog;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.stream.keyboard.StreamWidgetController;

/**
 * The SharedPreferences callback is live only between onResume and onPause, which register and
 * unregister it on the "FootballTipTaiXiuPref" file.
 */
public abstract class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCallbacks, StreamWidgetController.StreamWidgetListener {

    /**
     * Set only in onKeyboardHeightChanged: true while the last reported height is above zero.
     */
    public boolean keyboardShown;
    /**
     * While true, a null current user outside LoginActivity sends onCreate, getCurrentUser and
     * onActivityResult to Navigator.restartApp.
     */
    protected boolean requireLogin = true;
    /**
     * Only when a subclass sets this does each activity result reach it, after the user extras are
     * read.
     */
    public CallbackManager callbackManager;
    /**
     * Built in onCreate and reused by initStreamWidget, which creates one only if it is still
     * null; onDestroy hides it.
     */
    public StreamWidgetController streamController;
    /**
     * Called from handleJsonMessage with the new balance as a decimal string; anything it throws
     * is logged through CrashReporter.
     */
    protected abstract void onBalanceChanged(String formattedBalance) throws Exception;

    /**
     * Listeners are kept in stateListeners and receive each height that onKeyboardHeightChanged is
     * given.
     */
    public interface StateListener {
        void onKeyboardHeightChanged(int keyboardHeight);
    }

    private User currentUser;
    private FragmentCallbacks socketListener;
    private WebSocketManager socketManager;
    /**
     * No duplicates are kept; listeners are notified in the order they were added.
     */
    private ArrayList<StateListener> stateListeners = new ArrayList<>();
    /**
     * Created lazily by showLoading and set back to null by hideLoading, so the next showLoading
     * builds a new dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * One receiver instance per activity, registered in onResume and unregistered in onPause, so
     * broadcasts arrive only while the activity is in the foreground.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Holds one of the four "Wifi ... - Mobile ..." strings. It stays null until the first
     * connected broadcast and keeps its value across pause and resume.
     */
    private String lastNetworkState = null;

    /**
     * Tracks Wi-Fi and mobile-data state, resets the socket on one specific transition, and shows
     * or hides the loading dialog as connectivity is lost or regained.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert cm != null;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // True only when an active network exists and is both available and connected.
            var isConnectedOrConnecting = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
            if (activeNetwork != null) {
                Logger.log("BaseApplicationActivity", "network active is : " + activeNetwork.getTypeName());
            }
            try {
                if (isConnectedOrConnecting) {
                    // getMobileDataEnabled is hidden, so it is read via reflection
                    Method m = Class.forName(cm.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
                    m.setAccessible(true);
                    var mobileDataEnabled = (Boolean) m.invoke(cm);

                    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    String states;
                    // Wi-Fi counts as on only if its network info exists and is connected,
                    // whatever network is currently active.
                    var wifiEnable = ni != null && ni.isAvailable() && ni.isConnected();
                    if (wifiEnable) {
                        if (mobileDataEnabled) {
                            states = "Wifi On - Mobile On";
                        } else {
                            states = "Wifi On - Mobile Off";
                        }
                    } else {
                        if (mobileDataEnabled) {
                            states = "Wifi Off - Mobile On";
                        } else {
                            states = "Wifi Off - Mobile Off";
                        }
                    }
                    // The first connected broadcast only records the state, so no socket reset
                    // happens on the initial reading.
                    if (lastNetworkState == null) {
                        lastNetworkState = states;
                        Logger.log("BaseApplicationActivity", "init state : " + states);
                    } else {
                        if (!lastNetworkState.equalsIgnoreCase(states)) {
                            // Only a change from "Wifi Off - Mobile On" to "Wifi On - Mobile On"
                            // resets the socket: it disconnects now and reconnects 3000 ms later.
                            // The Handler is created on the receiver's thread, and every other
                            // change only updates the stored state.
                            if (lastNetworkState.equalsIgnoreCase("Wifi Off - Mobile On") &&
                                    states.equalsIgnoreCase("Wifi On - Mobile On")) {
                                WebSocketManager.getInstance().disconnect();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebSocketManager.getInstance().connect();
                                    }
                                }, 3000);
                            }
                            lastNetworkState = states;
                            Logger.log("BaseApplicationActivity", "new state : " + states);
                        }
                    }
                } else {
                    // lastNetworkState is left alone here, so after a drop the next connected
                    // state is compared with the one recorded before the drop.
                    Logger.log("BaseApplicationActivity", "state : " + "Wifi Off - Mobile Off");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog appears only on a change from connected to disconnected in the static
            // AppUtils.networkConnected. A second offline broadcast does not show it again.
            if (AppUtils.networkConnected != isConnectedOrConnecting) {
                if (!isConnectedOrConnecting) {
                    showLoading(true, getString(R.string.lost_connecttion));
                }
            }
            AppUtils.networkConnected = isConnectedOrConnecting;
            // Every connected broadcast asks for a non-forced hide, which a LoginActivity with a
            // login in progress ignores.
            if (AppUtils.networkConnected) {
                hideLoading(false);
            }
        }
    }

    /**
     * Set by MyServiceConnection once bound and cleared on disconnect; null means the service must
     * be bound first.
     */
    private FootballTipService footballTipService;
    private ArrayList<LoginCallback> activityResultListeners = new ArrayList<LoginCallback>();
    /**
     * Used as a stack: handleBackPressed runs and removes the most recently added handler first.
     */
    private ArrayList<ActionCallback> backHandlers = new ArrayList<>();

    public void logAnalyticsEvent(String eventName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Logger.logEvent(mFirebaseAnalytics, eventName);
    }

    /**
     * Posted from onCreate onto the content view, so the widget is shown after the view has been
     * laid out.
     */
    private void initStreamWidget() {
        if (streamController == null) {
            streamController = new StreamWidgetController(BaseActivity.this);
            streamController.setListener(BaseActivity.this);
        }
        streamController.show();
    }

    /**
     * Copies the two reopen flags from the launching intent into the result. Calling the
     * superclass back handler skips this class's onBackPressed, so the result set here is not
     * replaced by one carrying the user.
     */
    public void finishWithResult(Intent data) {
        if (getIntent() != null) {
            data.putExtra("reopenTaiXiu", getIntent().getBooleanExtra("reopenTaiXiu", false));
            data.putExtra("reopenLucky", getIntent().getBooleanExtra("reopenLucky", false));
        }
        setResult(RESULT_OK, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Null handlers are ignored, but the same handler may be added more than once.
     */
    public void addBackHandler(ActionCallback backHandler) {
        if (backHandler != null) {
            backHandlers.add(backHandler);
        }
    }

    /**
     * Adding a listener a second time does nothing, so it is notified once per height change.
     */
    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /**
     * Empty hook, called first when the socket reports a connection, before the external listener.
     */
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {

    }

    /**
     * Only one external listener is held, and setting another replaces it.
     */
    public void setSocketListener(FragmentCallbacks callbacks) {
        this.externalSocketListener = callbacks;
    }

    public void addActivityResultListener(LoginCallback loginCallback) {
        if (activityResultListeners == null) {
            return;
        }
        activityResultListeners.add(loginCallback);
    }

    public void showLoading(boolean force, String title) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading(force, title);
    }

    /**
     * For example, {"id":"newbalance","balance":1500} sets the user's thoc to "1500" and calls
     * onBalanceChanged("1500"). A missing "id" or "balance" throws a JSONException, which is
     * caught and logged.
     */
    public void handleJsonMessage(JSONObject data) {
        try {
            String id = data.getString("id");
            switch (id) {
                case "newbalance":
                    int balance = data.getInt("balance");
                    getCurrentUser().setThoc(balance + "");
                    onBalanceChanged(balance + "");
                    break;
                // "publicmsgnew" and any other id are accepted and ignored.
                case "publicmsgnew":
                    break;
                default:
            }
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void removeBackHandler(ActionCallback backHandler) {
        if (backHandler != null) {
            backHandlers.remove(backHandler);
        }
    }

    public void clearSocketListener(FragmentCallbacks mCallback) {
        externalSocketListener = null;
    }

    public void removeActivityResultListener(LoginCallback loginCallback) {
        if (activityResultListeners == null) {
            return;
        }
        activityResultListeners.remove(loginCallback);
    }

    /**
     * Sets keyboardShown when the keyboard takes any height; an exception from a listener is
     * printed and stops the remaining listeners.
     */
    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        try {
            keyboardShown = (keyboardHeight > 0);
            for (StateListener stateListener : stateListeners) {
                stateListener.onKeyboardHeightChanged(keyboardHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigLoaded(JSONObject msg) throws Exception {

    }

    /**
     * Stores the bound service and then checks overlay permission by API level:
     * Settings.canDrawOverlays on 23 and above, the PermissionHelper entry on 19 to 22. If
     * permission is missing, it prompts and returns without showing the overlay.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored and leaves footballTipService unset.
            if (service instanceof FootballTipService.LocalBinder) {
                FootballTipService.LocalBinder binder = (FootballTipService.LocalBinder) service;
                footballTipService = binder.getService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(BaseActivity.this)) {
                        showOverlayPermissionPrompt();
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PermissionResult result = PermissionHelper.create(BaseActivity.this);
                    if (result != null && result.query(true).getEntry(4).status != PermissionStatus.ALLOWED) {
                        showOverlayPermissionPrompt();
                        return;
                    }
                }
                updateServiceState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            footballTipService = null;
        }
    }

    /**
     * The same instance must be passed to bindService and unbindService, so it is held in a field.
     */
    private ServiceConnection serviceConnection = new MyServiceConnection();

    public FootballTipService getService() {
        return footballTipService;
    }

    /**
     * After requesting a restart it still returns currentUser, so callers can receive null.
     * LoginActivity, and any activity with requireLogin off, never trigger the restart.
     */
    public User getCurrentUser() {
        if (currentUser == null
                && !(this instanceof LoginActivity)
                && requireLogin) {
            Navigator.restartApp();
        }
        return currentUser;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. MyServiceConnection then
     * continues with the permission check.
     */
    protected void bindFootballTipService() {
        Intent intent = new Intent(this, FootballTipService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * A missing key reads as 1, so the feature counts as enabled until another value is stored.
     */
    private boolean isTaiXiuEnabled() {
        return getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE).getInt("isOnTaiXiu", 1) == 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code used when opening the system overlay settings in
        // showOverlayPermissionPrompt. On API 23 and above the overlay continues only if
        // permission was granted, while on 19 to 22 it continues without a recheck.
        if (requestCode == 103) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    if (footballTipService == null) {
                        bindFootballTipService();
                    } else {
                        updateServiceState();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (footballTipService == null) {
                    bindFootballTipService();
                } else {
                    updateServiceState();
                }
            }
        } else if ((requestCode == 8 || requestCode == 1 || requestCode == 2 ||
                requestCode == 3 || requestCode == 9 || requestCode == 7)
                && resultCode == RESULT_OK) {
            try {
                currentUser = data.getExtras().getParcelable("GLF_User");
                if (currentUser == null && requireLogin) {
                    Navigator.restartApp();
                    return;
                }
                Logger.log("BaseApplicationActivity", "new user data is comming");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The screen size is read again after every result, whatever its code.
        AppUtils.readScreenSize(getWindowManager());
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (activityResultListeners == null) {
            return;
        }
        // The size is read again on each pass, so a listener added during a callback is also
        // called in the same loop.
        for (int i = 0; i < activityResultListeners.size(); i++) {
            activityResultListeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the current user under "GLF_User" so the caller's onActivityResult can pick it up.
     * getCurrentUser may first request a restart if no user is held.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("GLF_User", getCurrentUser());
        if (getIntent() != null) {
            data.putExtra("reopenTaiXiu", getIntent().getBooleanExtra("reopenTaiXiu", false));
            data.putExtra("reopenLucky", getIntent().getBooleanExtra("reopenLucky", false));
        }
        setResult(RESULT_OK, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saved state is tried before the intent extras. Any exception ends the block silently: for
     * example, an intent without extras makes getExtras() null, and the restart check is never
     * reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // initSocket runs again in onResume, and each call builds and registers a new
            // listener.
            initSocket();
            streamController = new StreamWidgetController(this);
            findViewById(android.R.id.content).post(this::initStreamWidget);
            if (savedInstanceState != null) {
                currentUser = savedInstanceState.getParcelable("GLF_User");
                Logger.log("BaseApplicationActivity", "onCreate : " + (currentUser != null ? currentUser.toString() : ""));
            }
            if (currentUser == null) {
                currentUser = getIntent().getExtras().getParcelable("GLF_User");
            }
            if ((currentUser == null) && !(this instanceof LoginActivity) && requireLogin) {
                Navigator.restartApp();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The forced hide closes the dialog even while a login is in progress. Unbinding a service
     * that was never bound throws, which is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading(true);
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.log("BaseApplicationActivity", e.getMessage());
        }
        if (streamController != null) {
            streamController.hide();
        }
    }

    /**
     * Undoes onResume's registrations, so a paused activity gets no connectivity broadcasts,
     * socket messages or preference changes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
        // This clears socketManager, so the next initSocket looks up the singleton again.
        disconnectSocket();
        try {
            getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver registered below gets the
        // current state right away.
        refreshRemoteConfig();
        initSocket();
        registerConnectivityReceiver();
        try {
            getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set again on every resume.
        if (streamController != null) {
            streamController.setListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back.
        outState.putParcelable("GLF_User", currentUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        if (outState != null) {
            // getCurrentUser here can request a restart when no user is held.
            outState.putParcelable("GLF_User", getCurrentUser());
        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Reacts only to the "isOnTaiXiu" key, matched without regard to case. It mirrors the value
     * into a fragment tagged "Setting", then syncs the overlay. A value of 0 skips the permission
     * check, so updateServiceState removes the overlay.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (s != null) {
            if (s.equalsIgnoreCase("isOnTaiXiu")) {
                int isOnTaiXiu = sharedPreferences.getInt("isOnTaiXiu", 1);
                Fragment settingF = null;
                if (getSupportFragmentManager() != null) {
                    settingF = getSupportFragmentManager().findFragmentByTag("Setting");
                }
                if (settingF != null && settingF.isAdded() && settingF instanceof SettingFragment) {
                    ((SettingFragment) settingF).setTaiXiu(isOnTaiXiu);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isOnTaiXiu != 0 && !Settings.canDrawOverlays(this)) {
                        // Setting this makes the prompt below skip its date gate, because the user
                        // has just switched the feature on.
                        overlayPromptPending = true;
                        showOverlayPermissionPrompt();
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (isOnTaiXiu != 0) {
                        PermissionResult result = PermissionHelper.create(this);
                        if (result != null && result.query(true).getEntry(4).status != PermissionStatus.ALLOWED) {
                            overlayPromptPending = true;
                            showOverlayPermissionPrompt();
                            return;
                        }
                    }
                }
                updateServiceState();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns false when the top handler used the press, and true when the caller should go on
     * with the default back action. With handlers [A, B], the first press runs and removes B, the
     * second runs A, and the third returns true.
     */
    public boolean handleBackPressed() {
        if (backHandlers != null && backHandlers.size() > 0) {
            ActionCallback back = peekBackHandler();
            if (back != null) {
                back.onComplete();
                backHandlers.remove(back);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the most recently added handler without removing it, or null when there is none.
     */
    public ActionCallback peekBackHandler() {
        try {
            if (backHandlers != null && backHandlers.size() > 0) {
                return backHandlers.get(backHandlers.size() - 1);
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Set only on the preference-change path and cleared when the prompt passes its gate.
     */
    private boolean overlayPromptPending = false;

    /**
     * Does nothing while AppUtils.taiXiuEnabled is false. Otherwise the dialog shows when no
     * request date is stored, when DateUtils.compareDates returns 0 for today against that date,
     * or when a prompt is pending. Both buttons store DateUtils.getDateOffsetDays(3) as the new
     * date.
     */
    private void showOverlayPermissionPrompt() {
        if (!AppUtils.taiXiuEnabled) return;
        SharedPreferences prefs = getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE);
        String taiXiuNearestDayRequest = prefs.getString("TaiXiuNearestDayRequest", null);
        if (taiXiuNearestDayRequest == null || DateUtils.compareDates(DateUtils.getCurrentDate(), taiXiuNearestDayRequest, "yyyy-MM-dd") == 0 || overlayPromptPending) {
            overlayPromptPending = false;
            String messageQ = "Grant \"" + "Drawing on other application" + "\" to play BIG MORE";
            SpannableString message = new SpannableString(messageQ);
            // Only the quoted permission name is colored. The 53-character message starts the span
            // after the 7 characters of `Grant "` and ends it 18 characters before the end,
            // covering [7, 35).
            message.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_tv_color)), "Grant \"".length(), message.length() - "\" to play BIG MORE".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            QuestionDialog dialog = DialogHelper.showAcceptDialog(message).setListener(new QuestionDialog.QuestionListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onPositiveClick(QuestionDialog dialog) {
                    // If PermissionHelper returns a result, permission is requested through it.
                    // Otherwise the system overlay settings open with request code 103, which
                    // onActivityResult handles.
                    getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE).edit().putString("TaiXiuNearestDayRequest", DateUtils.getDateOffsetDays(3)).apply();
                    PermissionResult result = PermissionHelper.create(BaseActivity.this);
                    if (result != null) {
                        if (result.query(true).getEntry(4).status != PermissionStatus.ALLOWED) {
                            result.request(4);
                        }
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + BaseActivity.this.getPackageName()));
                        startActivityForResult(intent, 103);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(QuestionDialog dialog) {
                    getSharedPreferences("FootballTipTaiXiuPref", MODE_PRIVATE).edit().putString("TaiXiuNearestDayRequest", DateUtils.getDateOffsetDays(3)).apply();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * With the preference off, it removes the overlay if the service is bound. With it on, it
     * shows the overlay and, once, the panel when the launching intent has forceOpenTaiXiu. If the
     * service is not bound yet, it binds, and the connection callback calls back here after its
     * permission check.
     */
    public void updateServiceState() {
        try {
            if (!isTaiXiuEnabled()) {
                if (footballTipService != null) {
                    footballTipService.removeOverlay();
                }
            } else {
                if (footballTipService != null) {
                    footballTipService.showOverlay();
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        boolean forceOpenTaiXiu = bundle.getBoolean("forceOpenTaiXiu", false);
                        if (forceOpenTaiXiu) {
                            footballTipService.showPanel();
                            // getExtras hands back a copy, so the cleared flag is written back
                            // with putExtras. Without this, later calls would open the panel
                            // again.
                            bundle.putBoolean("forceOpenTaiXiu", false);
                            getIntent().putExtras(bundle);
                        }
                    }
                } else {
                    bindFootballTipService();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.logException(ex);
        }
    }

    /**
     * A failed config load restarts the app.
     */
    @Override
    public void onConfigFailure() throws Exception {
        Navigator.restartApp();
    }

    public void refreshRemoteConfig() {
        AppConfig.fetchConfig(this, true);
    }

    // socket
    public void disconnectSocket() {
        // Unregisters this activity's channel listener and drops the reference. getSocketManager
        // then registers again on its next call.
        if (socketManager != null) {
            socketManager.unregisterChannelListener();
            socketManager = null;
        }
    }

    /**
     * Each call builds a fresh listener. Raw text reaches the external listener before JSON
     * parsing, so text that is not JSON still gets there, and the parse failure is only printed.
     */
    public void initSocket() {
        socketListener = new FragmentCallbacks() {

            @Override
            public Context getContext() {
                return BaseActivity.this;
            }

            @Override
            public void onMessage(String name) {
                try {
                    if (externalSocketListener != null) {
                        externalSocketListener.onMessage(name);
                    }
                    JSONObject data = new JSONObject(name);
                    handleJsonMessage(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnected(ServerMessage socket, boolean reconnect) {
                BaseActivity.this.onSocketConnected(socket, reconnect);
                if (externalSocketListener != null) {
                    externalSocketListener.onConnected(socket, reconnect);
                }
                // Order on connect: this activity's hook, then the external listener, then the
                // FragmentCallbacks default.
                super.onConnected(socket, reconnect);
            }
        };
        if (socketManager == null) {
            socketManager = WebSocketManager.getInstance();
        }
        // If the singleton returns null, the listener built above is never registered.
        if (socketManager == null) {
            return;
        }
        socketManager.registerChannelListener(socketListener);
    }

    /**
     * Registers a listener lazily when the manager was dropped by disconnectSocket.
     */
    public WebSocketManager getSocketManager() {
        if (socketManager == null) {
            initSocket();
        }
        return socketManager;
    }

    private FragmentCallbacks externalSocketListener;

    /**
     * Looks up the singleton without registering a listener and returns the result of sendMessage.
     */
    public boolean sendSocketMessage(String data) {
        if (socketManager == null) {
            socketManager = WebSocketManager.getInstance();
        }
        return socketManager.sendMessage(data);
    }

    private void registerConnectivityReceiver() {
        try {
            var filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Wi-Fi state changes are listened for alongside connectivity changes, and both go to
            // the same receiver.
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterConnectivityReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, which is caught and printed.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * force skips the LoginActivity guard. Any hide that gets through dismisses the dialog and
     * clears it for the next showLoading.
     */
    public void hideLoading(boolean force) {
        if (loadingDialog != null) {
            if (!force) {
                // a running login keeps its loading dialog
                if (this instanceof LoginActivity) {
                    if (((LoginActivity) this).loginInProgress) return;
                }
            }
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
