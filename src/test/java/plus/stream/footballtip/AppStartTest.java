/*
 * Robolectric tests of starting the app from its launcher, with the server replacement started in
 * setUp and stopped in tearDown around each test. One test checks that the login form is visible
 * once the socket is connected. The other accepts the terms, logs in as a guest and checks the
 * main screen's name, gold and bottom menu. It then launches again and expects a silent login into
 * the same user.
 */
package plus.stream.footballtip;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.network.WebSocketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // The device's own identity, as a phone has it.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is fixed, so both launches in the second test run with the same identity.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    @Test
    public void launcherShowsLoginFormOnceConnected() {
        LoginActivity login = AppHost.launch(LoginActivity.class, launcher);
        // waitFor runs the main looper until the socket is connected and the login button exists,
        // and only then is the form checked.
        waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.btLoginNow) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLogin).getVisibility());
        assertTrue(login.findViewById(R.id.btLoginNow).isShown());
    }

    @Test
    public void guestLoginReachesMainScreenAndRestartLogsInSilently() {
        LoginActivity login = AppHost.launch(LoginActivity.class, launcher);
        waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.btLoginNow) != null);
        login.findViewById(R.id.imgAccept).performClick();
        // Lets 2.1 seconds of main-looper time pass between accepting and logging in, the same
        // pause AppHost.loginAsGuest uses.
        AppHost.idle(2100);
        login.findViewById(R.id.btLoginNow).performClick();

        // startNext fails unless the next activity the app asked for is MainActivity, and then
        // launches it with that intent.
        MainActivity main = AppHost.startNext(MainActivity.class);
        TextView name = main.findViewById(R.id.tvMenuUserName);
        // The menu name is filled in later, so the test waits for it to become non-empty.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Guest " + main.getCurrentUser().getUserId(), name.getText().toString());
        // Only the leading 1,000 is checked, so any digits or text after it still pass.
        assertTrue(((TextView) main.findViewById(R.id.tvMenuUserGold)).getText().toString().startsWith("1,000"));
        assertTrue(main.findViewById(R.id.bottom_menu).isShown());

        // A new start finds the saved token and logs in without the form.
        LoginActivity again = AppHost.launch(LoginActivity.class, launcher);
        // On the second launch the form is made invisible rather than gone.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.llLogin).getVisibility());
        MainActivity mainAgain = AppHost.startNext(MainActivity.class);
        // The silent login has to reach the same user id as the guest created before.
        assertEquals(main.getCurrentUser().getUserId(), mainAgain.getCurrentUser().getUserId());
    }
}
