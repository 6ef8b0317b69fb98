/*
 * Start-up and login screen. It turns a deep-link action from the launch extras into a target
 * page, then logs in over the shared socket with a token saved in preferences or typed into
 * LoginFragment. Replies arrive as "loginResponse" socket messages, which handleJsonMessage passes
 * to onResponse. On success the user is parsed, a first login is saved and its push token
 * registered, and the flow branches on roomId: a room goes through onUserReady, the camera and
 * audio permission checks and StreamViewActivity; otherwise navigateAfterLogin opens the page
 * picked by openTab. Both routes poll on one shared Handler every 200 ms until AppConfig has a
 * config.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.app.config.BuildFlags;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.soccer.gfb.R;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.LoginFragment;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.PermissionUtil;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.rating.RatingPrompt;
import plus.stream.footballtip.widget.server.ServerChooser;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

public class LoginActivity extends BaseActivity implements Request.ResponseCallback {
    /**
     * The target page code taken from the deep-link action. It stays 0 without an action, which
     * falls into the main screen's default branch. Codes 1, 5, 6, 9, 11 and 15 are sent to
     * Navigator.openLeftMenu.
     */
    private int openTab;
    /**
     * Holds the saved prefUser value, which onResponse writes from the long-live token. Non-null
     * means a stored login is replayed at start and the form stays hidden.
     */
    private String userName;
    private boolean guest = false;
    /**
     * roomId comes from the "roomId" extra or an openstreamroom action. When non-null, login ends
     * on the stream screen instead of a menu or main page.
     */
    private String roomId, parentRoom, matchId, provinceId;
    private RatingPrompt actionBarHelper;
    private Handler handler;
    /**
     * One miss counter shared by both poll loops; it resets only when it reaches maxRetries, not
     * when a poll succeeds.
     */
    private int retryCount = 0, maxRetries = 10;
    private User user;
    private ServerChooser serverPanel;
    /**
     * True while the form is hidden for a saved login, false once the form is shown.
     */
    public boolean loginInProgress = false;
    /**
     * The last token passed to performLogin. It becomes the parsed user's access token and is
     * retried on each socket connect when no saved login exists.
     */
    private String loginToken;
    private String pendingToken = null;

    /**
     * Hides the login form and shows loading while a saved login is in flight; initStreamWidget
     * undoes both.
     */
    private void isTaiXiuEnabled() {
        findViewById(R.id.llLogin).setVisibility(View.INVISIBLE);
        loginInProgress = true;
        showLoading(false, null);
    }

    private void initStreamWidget() {
        findViewById(R.id.llLogin).setVisibility(View.VISIBLE);
        hideLoading(true);
        loginInProgress = false;
        // A fresh LoginFragment replaces whatever content_frame held each time the form is shown.
        showFragment(new LoginFragment());
    }

    private void showServerChooser() {

        // Asks AppConfig to load the config again; the poll loops call this after every tenth
        // miss.
        AppConfig.fetchConfig(null, true);
    }

    private void openStreamActivity() {
        Intent intent = new Intent(this, StreamViewActivity.class);
        // Only the room id is filled into the LiveRoom; the stream screen receives no other room
        // data from here.
        intent.putExtra("GLF_User", user);
        LiveRoom livebroadcast = new LiveRoom();
        livebroadcast.id = roomId;
        intent.putExtra("data", livebroadcast);
        intent.putExtra("FromActivity", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getRatingPrompt().recordAppStart();
        // Finishing removes login from the back stack once the stream screen is open.
        finish();
    }


    private void logKeyHash() {
        try {
            // Logs the Base64 SHA digest of each signing certificate of the com.soccer.gfb
            // package, one line per signature. Failures go to the crash reporter and do not stop
            // onCreate.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.soccer.gfb",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    private void showFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public User parseUser(JSONObject userObj, String longLiveToken, String token) {
        Logger.log("LoginActivity", userObj.toString());
        User user = new User();
        // optString gives "" for absent keys, so each string field is set to a non-null value,
        // possibly empty.
        user.setUserId(userObj.optString("id"));
        user.setUsername(userObj.optString("username"));
        user.setDisplayName(userObj.optString("displayname"));
        user.setThoc(userObj.optString("thoc"));
        user.setAvatar(userObj.optString("avatar"));
        user.setCover(userObj.optString("cover"));
        user.setMobile(userObj.optString("mobile"));
        user.setBirthday(userObj.optString("birthday"));
        user.setGender(userObj.optString("gender"));
        user.setEmail(userObj.optString("email"));
        user.setVip(userObj.optString("vip"));
        user.setSuperVip(userObj.optString("supervip"));
        user.setLastLogin(userObj.optString("last_login"));
        user.setNotifyOther(userObj.optInt("total_rename"));
        // token is the one sent at login, and longLiveToken is the one the server returned; only
        // the second is saved as prefUser.
        user.setAccessToken(token);
        user.setLongLiveToken(longLiveToken);

        if (userObj.optJSONObject("settings") != null) {
            JSONObject settingObj = userObj.optJSONObject("settings");
            try {
                // Each setting is parsed from a string, and an absent or non-numeric value throws
                // at that line, leaving later settings unset. Example: receive_live "1" with
                // receive_live_match missing sets notifyLive to 1, then parsing "" fails, so
                // notifyMatch and notifyPchat are not set here.
                user.setNotifyLive(Integer.parseInt(settingObj.optString("receive_live")));
                user.setNotifyMatch(Integer.parseInt(settingObj.optString("receive_live_match")));
                user.setNotifyPchat(Integer.parseInt(settingObj.optString("receive_public_chat")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CrashReporter.logException(new Exception("Setting : " + settingObj.toString()));
            }

        }
        return user;
    }

    @Override
    protected void onBalanceChanged(String message) throws Exception {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen size is static and is read only while either dimension is still 0.
        if (AppUtils.screenWidth == 0 || AppUtils.screenHeight == 0) {
            AppUtils.readScreenSize(getWindowManager());
        }

        // An app already in the foreground makes this instance finish before any setup or login.
        if (((FootballtipApp) getApplication()).isForeground()) {
            finish();
            return;
        }

        // Crash reporting is built disabled when BuildFlags.crashReportingEnabled is false.
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder().disabled(!BuildFlags.crashReportingEnabled).build();

        Fabric.with(this, new Crashlytics.Builder()
                .core(crashlyticsKit)
                .build());

        try {
            final Bundle bundle = getIntent().getExtras();
            // With a null extras bundle, the next line throws NullPointerException, which lands in
            // the catch below with openTab still 0.
            assert bundle != null;
            String action = bundle.getString("action", null);
            roomId = bundle.getString("roomId");

            provinceId = bundle.getString("provinceId", null);
            if (action != null) {
                // Exact names are matched with equalsIgnoreCase and the rest with a case-sensitive
                // contains. The first match wins, so the order of these checks matters.
                if (action.equalsIgnoreCase("open_menu_buycoin") || action.contains("openbuycardhistory")) {
                    openTab = 2;
                } else if (action.equalsIgnoreCase("open_mng_taixiu")) {
                    openTab = 22;
                } else if (action.equalsIgnoreCase("open_tab_besttip")) {
                    openTab = 21;
                } else if (action.equalsIgnoreCase("open_menu_profile")) {
                    openTab = 1;
                } else if (action.equalsIgnoreCase("open_menu_setting")) {
                    openTab = 5;
                } else if (action.equalsIgnoreCase("open_menu_faq")) {
                    openTab = 23;

                } else if (action.equalsIgnoreCase("open_menu_policy")) {
                    openTab = 6;
                } else if (action.contains("openinbox")) {
                    openTab = 15;
                } else if (action.contains("openstreamroom")) {
                    // Example: openstreamroom@r7 sets roomId to r7 and leaves openTab unchanged;
                    // that roomId then sends login down the stream path.
                    roomId = action.replace("openstreamroom@", "");
                } else if (action.contains("openbuytip") || action.contains("openordertip")) {
                    openTab = 9;
                } else if (action.contains("opentaball")) {
                    openTab = 13;
                } else if (action.contains("openlivescore")) {
                    openTab = 14;
                } else if (action.contains("openmatchdetails")) {
                    openTab = 11;
                    // Example: openmatchdetails@123 gives openTab 11 and matchId 123.
                    matchId = action.replace("openmatchdetails@", "");
                } else if (action.contains("openchatroom")) {
                    // Example: openchatroom@abc@x gives parentRoom abc, since the prefix is
                    // removed and everything from the next @ on is dropped.
                    parentRoom = action.replace("openchatroom@", "");
                    if (parentRoom.contains("@")) {
                        String[] strings = parentRoom.split("@");
                        if (strings != null && strings.length > 0) {
                            parentRoom = strings[0];
                        }
                    }
                    openTab = 16;
                }
            }
        } catch (Exception e) {
            Logger.log("LoginActivity", "no bundle");
            // Reached when extras are missing. A launcher MAIN intent that lands on top of an
            // existing task just finishes, leaving that task as it was.
            if (!isTaskRoot()
                    && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }
        }


        setContentView(R.layout.activity_login);
        ViewGroup serverPicker = (ViewGroup) findViewById(R.id.panelChooseServer);
        // The server picker panel exists only under this build flag; otherwise serverPanel stays
        // null.
        if (BuildFlags.showServerChooser) {
            serverPicker.setVisibility(View.VISIBLE);
            serverPanel = new ServerChooser(this, serverPicker);
        } else {
            serverPicker.setVisibility(View.GONE);
        }

        SharedPreferences pref = getSharedPreferences("FootballTipPref", 0);
        // prefUser and prefIsGuest are written together by onResponse on a first login and removed
        // together by unregisterConnectivityReceiver.
        userName = pref.getString("prefUser", null);
        guest = pref.getBoolean("prefIsGuest", false);

        // With a saved login the request starts at once and the form stays hidden; otherwise the
        // form is shown. onSocketConnected repeats this choice after each connect.
        if (userName != null) {
            performLogin(userName, guest);
            isTaiXiuEnabled();
        } else {
            initStreamWidget();

        }
        logKeyHash();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once cleared, onSocketConnected stops reporting connection results to the panel; nothing
        // here rebuilds it on resume.
        serverPanel = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied permission routes the user normally with the user stored by onUserReady
        // and no reward. An empty result, as when the request is cancelled, does the same.
        if (grantResults.length > 0) {
            for(int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    // at least one permission wasn't granted, do not open streamview activity
                    navigateAfterLogin(user, null);
                    return;
                }
            }
            // all permissions granted, open streamview activity

            if (requestCode == 104) {
                openStreamActivity();
            }

        } else {
            Logger.log("LoginActivity", "usser not accept permission => start Main Activity");
            navigateAfterLogin(user, null);
        }
    }


    @Override
    public void onResponse(String response, int status) {
        Logger.log("Login", "login response received");
        try {
            JSONObject result = new JSONObject(response);
            // Success is read from the JSON status field; the status parameter is not used. On
            // failure the server's msg is shown, then on the UI thread the saved login is cleared
            // and the form shown again.
            if (result.optInt("status") != 200) {
                String msg = result.optString("msg");
                Logger.log("TAG", "" + msg);
                AppUtils.showToast(this, msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unregisterConnectivityReceiver();
                    }
                });

            } else {
                JSONObject userObj = result.optJSONObject("user");
                String longLiveToken = result.optString("longlivetoken");
                final User loggedUser = parseUser(userObj, longLiveToken, loginToken);

                // The access token here is loginToken, the one passed to parseUser.
                WebSocketManager.setPendingChannel(loggedUser.getAccessToken(), guest);
                // showOverlayPermissionPrompt returns roomId, so a room id from the launch intent
                // takes the stream path before anything is saved.
                if (showOverlayPermissionPrompt() != null) {
                    onUserReady(loggedUser);
                } else {


                    String newUserReward = null;
                    // A replayed saved login needs no re-save or push-token registration and is
                    // routed at once.
                    if (userName != null) {
                        newUserReward = result.optString("newUserReward", null);
                        navigateAfterLogin(loggedUser, newUserReward);
                    } else {




                        // First login: the long-live token becomes prefUser, so the next start
                        // logs in with it automatically.
                        SharedPreferences.Editor prefEditor = getSharedPreferences("FootballTipPref", 0).edit();
                        prefEditor.putString("prefUser", loggedUser.getLongLiveToken());
                        prefEditor.putString("prefUserId", loggedUser.getUserId());
                        prefEditor.putBoolean("prefIsGuest", guest);
                        prefEditor.apply();


                        // The push token is registered with the user id asynchronously; its reply
                        // is only logged, and routing below does not wait for it.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult task) {

                                new Request.RequestBuilder(null, new Request.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response, int statusCode) {

                                        Logger.log("TAG", response);
                                    }
                                }).build().execute(AppUtils.getRegisterNotifyTokenUrl(loggedUser.getUserId(), task.getToken()));

                            }
                        });

                        if (showOverlayPermissionPrompt() != null) {
                            onUserReady(loggedUser);
                        } else {
                            newUserReward = result.optString("newUserReward", null);
                            navigateAfterLogin(loggedUser, newUserReward);
                        }
                    }
                    Logger.log("send_ms_login:", loggedUser.getAccessToken() != null ? "token set" : "no token");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingToken != null) {
            onResponse(pendingToken, 0);
        }
    }

    protected RatingPrompt getRatingPrompt() {
        // Created on first use and reused afterwards.
        if (actionBarHelper == null) {
            actionBarHelper = new RatingPrompt(this, getPackageName());
        }
        return actionBarHelper;
    }

    public void performLogin(final String token, final boolean guest_) {
        loginToken = token;
        guest = guest_;
        SharedPreferences preferences = getSharedPreferences("FootballTipPref", 0);
        String referrer = preferences.getString("referrer", null);
        // subscribe sends the login over the socket; the reply comes back through
        // handleJsonMessage.
        boolean subscribe = getSocketManager().subscribe(token, guest_, referrer);
        // The loading indicator here is only for a typed login, since a saved login already shows
        // it through isTaiXiuEnabled.
        if (userName == null && subscribe) {
            showLoading(true, null);
        }
        Logger.log("fcm_token", FirebaseInstanceId.getInstance().getToken() != null ? "available" : "null");
    }


    /**
     * Returns roomId; in onResponse, a non-null value selects the stream path.
     */
    public String showOverlayPermissionPrompt() {
        return roomId;
    }


    @Override
    public void handleJsonMessage(JSONObject object) {
        super.handleJsonMessage(object);
        try {
            final JSONObject jsonObject = object;
            final String jsonId = jsonObject.getString("id");
            // Only loginResponse messages are handled here; their data string is JSON that
            // onResponse parses again.
            if (jsonId.equalsIgnoreCase("loginResponse")) {
                final String data = jsonObject.getString("data");
                onResponse(data, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        super.onSocketConnected(socket, reconnect);

        // After every connection, login is attempted again with the saved token or the last typed
        // token. The form appears only on a first connection (not a reconnect) with neither token.
        if (userName != null) {
            performLogin(userName, guest);
            if(!reconnect) {
                isTaiXiuEnabled();
            }
        } else if(loginToken != null) {
            performLogin(loginToken, guest);
        } else if(!reconnect) {
            initStreamWidget();

        }
        // serverPanel is null without the build flag and after onPause.
        if (serverPanel != null)
            serverPanel.onConnectionResult(reconnect);
    }

    public void navigateAfterLogin(final User user, final String reward) {

        // Drops any poll still queued from an earlier call on this shared Handler, so only the
        // latest user and reward get routed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Routing waits for AppConfig, and each miss reposts this same Runnable 200 ms
                // later. Example: with the config ready at 450 ms, checks at 200 and 400 miss and
                // routing runs at 600.
                if (AppConfig.getConfig() != null) {


                    Bundle data = new Bundle();
                    data.putParcelable("GLF_User", user);
                    data.putInt("FromActivity", 0);
                    switch (openTab) {
                        case 2:
                            Navigator.openBuyCoin(data);
                            break;
                        case 23:
                            //FAQ
                            Navigator.openWebView(data, AppConfig.getFaq());
                            break;

                        case 1:
                        case 5:
                        case 6:
                        case 9:
                        case 11:
                        case 15:

                            // For a match deep link, a stub match carries only the id in matchId.
                            // mustLoad asks the screen to fetch the details, and the room join is
                            // sent first.
                            if (openTab == 11) {
                                MatchDetail match = new MatchDetail();
                                match.matchId = matchId;
                                data.putSerializable("Match", match);
                                data.putBoolean("mustLoad", true);
                                SoccerMessageSender.sendJoinRoom(user.getAccessToken());
                            }

                            // Left-menu pages open in a fresh task, clearing login and anything
                            // under it.
                            Navigator.openLeftMenu(openTab, data, new int[]{Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK});

                            break;


                        default:
                            // provinceId and reward may be null. parent is added only for tab 16
                            // and forceOpenTaiXiu only for tab 22.
                            data.putString("ProvinceId", provinceId);
                            data.putInt("OpenTab", openTab);
                            if (reward != null) {
                                data.putString("B_REWARD", reward);
                            }
                            if (openTab == 16) {
                                data.putString("parent", parentRoom);
                            } else if (openTab == 22) {
                                data.putBoolean("forceOpenTaiXiu", true);
                            }
                            Navigator.openMain(data, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            break;
                    }


                    // Recorded once for each route that actually opens a screen.
                    getRatingPrompt().recordAppStart();

                } else {
                    // On the 10th consecutive miss, about 2 s, the count resets to 0 and the
                    // config is requested again while polling goes on.
                    handler.postDelayed(this, 200);
                    retryCount++;
                    if (retryCount == maxRetries) {
                        retryCount = 0;
                        showServerChooser();
                    }
                }
            }
        }, 200);

    }

    public void onUserReady(User user) {
        // Kept so that onRequestPermissionsResult can still route this user when a permission is
        // denied.
        this.user = user;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (AppConfig.getConfig() != null) {
                    // Clears any other queued polls before the stream screen or the permission
                    // request starts.
                    handler.removeCallbacksAndMessages(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android 6 on, camera and audio are runtime permissions. Missing
                        // ones are requested with code 104, and the answer arrives in
                        // onRequestPermissionsResult.
                        String[] result = PermissionUtil.getMissingCameraAudioPermissions(LoginActivity.this);
                        if(result.length == 0) {
                            // all needed permissions granted, open StreamView activity
                            openStreamActivity();
                        } else {
                            // still missing some permissions, request them
                            requestPermissions(result, 104);
                        }
                    }
                    else { // runtime permission requests are only needed from Android 6
                        openStreamActivity();
                    }
                } else {
                    handler.postDelayed(this, 200);
                    retryCount++;
                    if (retryCount == maxRetries) {
                        retryCount = 0;
                        showServerChooser();
                    }
                }
            }
        }, 200);

    }

    /**
     * Logs out: shows the form, removes the three saved login keys and clears userName. The next
     * connect then no longer replays the saved value, though it still retries loginToken when one
     * was typed.
     */
    public void unregisterConnectivityReceiver() {
        this.initStreamWidget();
        SharedPreferences.Editor prefEditor = getSharedPreferences("FootballTipPref", 0).edit();
        prefEditor.remove("prefUser");
        prefEditor.remove("prefUserId");
        prefEditor.remove("prefIsGuest");
        prefEditor.apply();
        userName = null;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // After the normal back, the football service is stopped when the application is a
            // FootballtipApp; any error is only printed.
            if (getApplication() != null && getApplication() instanceof FootballtipApp)
                ((FootballtipApp) getApplication()).stopFootballService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
