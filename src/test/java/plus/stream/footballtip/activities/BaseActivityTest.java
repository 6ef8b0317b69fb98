/*
 * Robolectric tests of behaviour shared by the app's screens, each run with the default server
 * replacement from the rule. setUp creates one FootballTipService and hands its binder to any bind
 * to that service. The first test follows the overlay dice game: the permission question, the
 * settings screen, the overlay appearing once allowed and following a preference, and a child
 * screen's result reopening the panel. The second test drops connectivity to show the
 * lost-connection wait dialog, restores mobile data to close it, then switches to Wi-Fi and
 * expects the socket to drop and reconnect.
 */
package plus.stream.footballtip.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.widget.dialog.LoadingDialog;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.dice.views.DiceFloatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The app binds to this same instance, so the test and the app see the same overlay windows
     * and panel state.
     */
    private FootballTipService service;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // Binding the app's service reaches one running instance, as on a device.
        service = Robolectric.buildService(FootballTipService.class).create().get();
        // Any bind with this intent is connected to the created service's binder, not to a new
        // service.
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), FootballTipService.class),
                new ComponentName(app(), FootballTipService.class), service.onBind(null));
    }

    private boolean overlayShown() {
        // The overlay is looked up among the views added through the service's window manager,
        // where a DiceFloatView counts as shown.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().anyMatch(v -> v instanceof DiceFloatView);
    }

    /** The question dialog showing the given text, or null. */
    static QuestionDialog question(BaseActivity screen, String text) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A dialog matches only while showing and when its question text contains the given
            // text, so a dismissed one is ignored.
            if (f instanceof QuestionDialog && ((QuestionDialog) f).isShowing()
                    && ((TextView) f.getView().findViewById(R.id.tvQuestion)).getText().toString().contains(text)) {
                return (QuestionDialog) f;
            }
        }
        return null;
    }

    @Test
    public void overlayGameAsksForItsPermissionThenFollowsTheSetting() {
        // Overlays are denied before login, so the app has to ask for them.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = AppHost.loginAsGuest();
        AppHost.waitFor(() -> question(main, "Drawing on other application") != null);
        question(main, "Drawing on other application").getView().findViewById(R.id.btPositive).performClick();
        // The positive answer stores the date three days ahead under TaiXiuNearestDayRequest in
        // that preference file.
        assertEquals(DateUtils.getDateOffsetDays(3), main.getSharedPreferences("FootballTipTaiXiuPref", 0).getString("TaiXiuNearestDayRequest", null));
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings screen has to be started for a result with request code 103, so its return
        // reaches the screen.
        assertEquals(103, settings.requestCode);
        assertFalse(overlayShown());

        // The user allows it in the system screen and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        // The result is canceled, yet the overlay appears, so the app goes by the permission it
        // now has rather than the result code.
        Shadows.shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(overlayShown());

        // A child screen asks on return for the dice panel to open again.
        main.getSharedPreferences("FootballTipTaiXiuPref", 0).edit().putInt("isOnTaiXiu", 0).commit();
        assertFalse(overlayShown());
        main.getSharedPreferences("FootballTipTaiXiuPref", 0).edit().putInt("isOnTaiXiu", 1).commit();
        assertTrue(overlayShown());
        // Bringing back the overlay does not open the panel; only the child screen's result below
        // does.
        assertFalse(service.isPanelShown());
        Intent child = new Intent(main, LeftMenuActivity.class);
        main.startActivityForResult(child, 1);
        // The result carries the user back along with the reopenTaiXiu flag, and that flag opens
        // the panel.
        Shadows.shadowOf(main).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("GLF_User", main.getCurrentUser()).putExtra("reopenTaiXiu", true));
        assertTrue(service.isPanelShown());
    }

    @Test
    public void connectivityLossShowsTheWaitAndAWifiSwitchRestartsTheSocket() {
        MainActivity main = AppHost.loginAsGuest();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to the app.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(100);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof LoadingDialog && wait.isShowing());
        assertEquals(main.getString(R.string.lost_connecttion), ((TextView) wait.findViewById(R.id.msg)).getText().toString());
        // The loss is also recorded in AppUtils.networkConnected.
        assertFalse(AppUtils.networkConnected);

        // Back on mobile data (the first reading only records the state), then Wi-Fi joins.
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers this manager for the default data subscription, so queries for that
        // subscription see mobile data as enabled.
        Shadows.shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        Shadows.shadowOf(phone).setDataEnabled(true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setActiveNetworkInfo(mobile);
        // With no Wi-Fi info, mobile data is the only network available.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(100);
        // Mobile data closes the wait dialog and leaves the socket connected.
        assertFalse(wait.isShowing());
        assertTrue(AppUtils.networkConnected);
        assertTrue(WebSocketManager.getInstance().isConnected());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(100);
        // Switching to Wi-Fi drops the socket within the 100 ms idle, and waitFor then allows up
        // to a minute for the reconnect.
        assertFalse(WebSocketManager.getInstance().isConnected());
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected());
        // The logged-in user survives the network switch.
        assertNotNull(main.getCurrentUser());
    }
}
