package plus.stream.footballtip.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.soccer.gfb.R;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.BuyCoinActivity;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.activities.StreamViewActivity;
import plus.stream.footballtip.activities.UserActivity;
import plus.stream.footballtip.activities.WebViewActivity;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;

/**
 * Opens the app's screens from the current activity, passing the logged-in user along. The
 * request codes are those whose results BaseActivity reads the user back from.
 */
public class Navigator {

    /**
     * Stops restartApp from running again while a restart is under way.
     */
    private static boolean restarting;

    public static FootballtipApp getApp() {
        return FootballtipApp.getInstance();
    }

    public static BaseActivity getCurrentActivity() {
        FootballtipApp app = getApp();
        return app == null ? null : app.getCurrentActivity();
    }

    public static User getCurrentUser() {
        BaseActivity activity = getCurrentActivity();
        return activity == null ? null : activity.getCurrentUser();
    }

    public static FragmentManager getFragmentManager() {
        BaseActivity activity = getCurrentActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    /**
     * Starts the app again from the login screen in a new task. Does nothing while the app is not
     * created yet; the getters above ask for a restart themselves, which is ignored meanwhile.
     */
    public static void restartApp() {
        if (restarting) return;
        restarting = true;
        try {
            FootballtipApp app = getApp();
            if (app != null) {
                Intent intent = new Intent(app, LoginActivity.class);
                // NEW_TASK is needed to start from the application context. CLEAR_TASK drops every
                // screen still in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
            }
        } finally {
            // Reset in finally, so a failed start still allows a later restart.
            restarting = false;
        }
    }

    /**
     * Opens the first screen again with the back stack cleared.
     */
    public static void reset() {
        // With NEW_TASK and CLEAR_TASK, MainActivity becomes the only screen in the task.
        openMain(new Bundle(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static void open(Class<? extends Activity> screen, Bundle args, int requestCode, int... flags) {
        BaseActivity activity = getCurrentActivity();
        // With no current screen nothing opens, and the request is dropped without notice.
        if (activity == null) return;
        Intent intent = new Intent(activity, screen);
        intent.putExtras(args);
        // A GLF_User set by the caller wins. Otherwise the current screen's user is passed along.
        if (!args.containsKey("GLF_User")) intent.putExtra("GLF_User", activity.getCurrentUser());
        for (int flag : flags) intent.addFlags(flag);
        // A negative request code starts without a result. openMain passes -1.
        if (requestCode < 0) activity.startActivity(intent);
        else activity.startActivityForResult(intent, requestCode);
        // The slide-in animation applies to every screen opened through here.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void openMain(Bundle args, int... flags) {
        open(MainActivity.class, args, -1, flags);
    }

    public static void openLeftMenu(int fragment, Bundle args, int... flags) {
        // args is changed in place, so the caller's bundle gains the Fragment key.
        args.putInt("Fragment", fragment);
        open(LeftMenuActivity.class, args, 1, flags);
    }

    public static void openBuyCoin(Bundle args, int... flags) {
        open(BuyCoinActivity.class, args, 3, flags);
    }

    public static void openWebView(Bundle args, String url, int... flags) {
        args.putString("url", url);
        open(WebViewActivity.class, args, 7, flags);
    }

    /**
     * reopenTaiXiu is handed back on return, so the main screen opens the dice panel again.
     */
    public static void openUserProfile(TipItem view, boolean loadProfile, boolean reopenTaiXiu) {
        Bundle args = new Bundle();
        args.putParcelable("View", view);
        args.putBoolean("loadProfile", loadProfile);
        args.putBoolean("reopenTaiXiu", reopenTaiXiu);
        open(UserActivity.class, args, 8);
    }

    /**
     * FromActivity 1: back from the room returns to the opening screen.
     */
    public static void openStreamView(LiveRoom room) {
        Bundle args = new Bundle();
        args.putParcelable("data", room);
        args.putInt("FromActivity", 1);
        open(StreamViewActivity.class, args, 9);
    }

    public static void openExternalUrl(String url) {
        BaseActivity activity = getCurrentActivity();
        // startActivity throws when no app can view the url, and nothing here catches it.
        if (activity != null) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The market: scheme needs a store app; without one the web store page is opened.
     */
    public static void openAppStore(String packageName) {
        BaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        try {
            // Throws when no app handles market: links. The catch then opens the web store page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Phone login; MainActivity reads the result as request code 102.
     */
    public static void startPhoneVerification() {
        BaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, AccountKitActivity.class);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN).build());
        activity.startActivityForResult(intent, 102);
    }

    /**
     * Hides the system bars of the current screen until the user swipes them back.
     */
    public static void hideSystemUi() {
        BaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        AppUtils.uiChangeTime = System.currentTimeMillis();
        // The LAYOUT flags keep the content laid out full-screen, so it does not jump when the
        // bars return. IMMERSIVE_STICKY shows them only briefly on a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi() {
        BaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        AppUtils.uiShownTime = System.currentTimeMillis();
        // VISIBLE is no flags at all, so it clears every flag hideSystemUi set, the layout flags
        // included.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
