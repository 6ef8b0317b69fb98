/*
 * Drives MainActivity after a guest login: the drawer and its header, camera permission requests
 * before starting or viewing a live stream, the force-update dialog, phone verification through
 * Account Kit, and leaving with back. next takes the activity the screen started last and fails if
 * there is none. grantRequested answers the screen's latest permission request as the system's
 * permission screen would; LoginActivityTest uses it as well.
 */
package plus.stream.footballtip.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.gson.JsonObject;
import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.activities.BaseActivityTest.question;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Rule
    public final TestRule server = AppHost.serverRule();

    private static Intent next(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsHeaderOpensTheAccount() {
        main = AppHost.loginAsGuest();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar, whichever of them opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides in frame by frame; nothing draws frames here, so the test moves it on.
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });

        main.findViewById(R.id.headerLayout).performClick();
        // The header click must start LeftMenuActivity on page 1, which LeftMenuActivityTest shows
        // is AccountFragment.
        Intent header = next(main);
        assertEquals(LeftMenuActivity.class.getName(), header.getComponent().getClassName());
        assertEquals(1, header.getIntExtra("Fragment", 0));
    }

    /** The user grants what the screen asked for last, answered through the system's permission screen. */
    static int grantRequested(Activity screen) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
        // Requesting permissions starts the system's permission activity; taking that intent here
        // also clears it, so the caller's next call to next returns the screen opened after the
        // grant.
        Intent ask = next(screen);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // The app-wide grant is what later permission checks see; the result extras give the
        // activity's callback the names and outcomes.
        Shadows.shadowOf(app()).grantPermissions(request.requestedPermissions);
        Shadows.shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        return request.requestCode;
    }

    @Test
    public void startLiveAndOpenRoomAskForCameraFirst() {
        main = AppHost.loginAsGuest();
        main.findViewById(R.id.btStartLive).performClick();
        // Starting a live stream asks with code 102, and only after the grant does StreamActivity
        // start, with the current user.
        assertEquals(102, grantRequested(main));
        Intent live = next(main);
        assertEquals(StreamActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(main.getCurrentUser().getUserId(), ((User) live.getParcelableExtra("GLF_User")).getUserId());

        // The grant above still stands; denying the camera again forces the room check to ask once
        // more rather than open the room at once.
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        LiveRoom room = new LiveRoom();
        room.id = "room102";
        main.checkPermissionAndRun(room);
        assertEquals(104, grantRequested(main));
        Intent view = next(main);
        assertEquals(StreamViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("room102", ((LiveRoom) view.getParcelableExtra("data")).id);
        assertEquals(1, view.getIntExtra("FromActivity", 0));
    }

    @Test
    public void forceUpdateDialogLeadsToTheStore() throws Exception {
        // The server is restarted with an edited seed, giving its config a force_update entry with
        // status 2 and the message that the dialog search below looks for.
        AppHost.stopServer();
        AppHost.startServer(seed -> {
            JsonObject update = seed.getAsJsonObject("config").getAsJsonObject("force_update");
            update.addProperty("status", 2);
            update.addProperty("msg", "Please update");
        });
        main = AppHost.loginAsGuest();
        QuestionDialog update = question(main, "Please update");
        assertNotNull(update);
        update.getView().findViewById(R.id.btPositive).performClick();
        // The dialog's positive button opens the store's details page for the app's package.
        assertEquals("market://details?id=com.soccer.gfb", next(main).getDataString());
    }

    @Test
    public void phoneVerificationOpensAccountKitAndACancelledLoginSendsNothing() throws Exception {
        main = AppHost.loginAsGuest();
        Navigator.startPhoneVerification();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), started.intent.getComponent().getClassName());
        // Phone verification uses request code 102, the same number the live-stream permission
        // request uses, but this is a started activity awaiting a result.
        assertEquals(102, started.requestCode);
        assertNotNull(started.intent.getParcelableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION));

        // Account Kit's own result for a login the user cancelled, as its screen hands it back.
        java.lang.reflect.Constructor<?> result = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl")
                .getConstructor(com.facebook.accountkit.AccessToken.class, String.class, String.class, long.class,
                        com.facebook.accountkit.AccountKitError.class, boolean.class);
        // The result class's constructor is public only through reflection here; the trailing true
        // is the flag that marks the login as cancelled.
        result.setAccessible(true);
        Intent data = new Intent().putExtra(com.facebook.accountkit.AccountKitLoginResult.RESULT_KEY,
                (android.os.Parcelable) result.newInstance(null, null, null, 0L, null, true));
        Shadows.shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        AppHost.idle(500);
        // After the cancelled result comes back, no toast appears.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingAndStopsTheService() {
        main = AppHost.loginAsGuest();
        // Back is pressed up to five times, idling between presses, until the exit question
        // appears; earlier presses may close other things first.
        for (int i = 0; i < 5 && question(main, "exit") == null; i++) {
            main.onBackPressed();
            AppHost.idle(100);
        }
        question(main, "exit").getView().findViewById(R.id.btPositive).performClick();
        assertTrue(main.isFinishing());
        // Confirming the exit both finishes the activity and stops FootballTipService.
        assertEquals(new ComponentName(app(), FootballTipService.class), Shadows.shadowOf(app()).getNextStoppedService().getComponent());
    }
}
