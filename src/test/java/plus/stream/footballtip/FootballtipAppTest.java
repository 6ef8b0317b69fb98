/*
 * Robolectric tests of what the app does when an activity starts, each run with the default server
 * replacement from the rule. The first test checks that a launch asks Android to start
 * FootballTipService while the system does not list it as running. Once it is listed as running, a
 * launch starts nothing but still reconnects the dropped socket. The second test checks that a
 * saved force-restart flag sends a screen back to LoginActivity with a cleared task and resets the
 * flag.
 */
package plus.stream.footballtip;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.WebViewActivity;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class FootballtipAppTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** How often the app asked Android to start its service since the host last created the started ones. */
    private static long serviceStarts() {
        ComponentName service = new ComponentName(app(), FootballTipService.class);
        // Intents for components other than the service are filtered out, so only this service's
        // starts are counted.
        return Shadows.shadowOf(app()).getAllStartedServices().stream().filter(i -> service.equals(i.getComponent())).count();
    }

    @Test
    public void activityStartsBringUpTheServiceOrTheLostSocket() {
        // Dropping the socket first makes the reconnect after the launch observable.
        WebSocketManager.getInstance().disconnect();
        long starts = serviceStarts();
        AppHost.launch(LoginActivity.class, launcher());
        // Exactly one new start is expected for the launch.
        assertEquals(starts + 1, serviceStarts());
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected());

        // The system now lists the service as running: a start only brings back the socket.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), FootballTipService.class);
        // With the service in this list, the activity manager reports it as running.
        Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        WebSocketManager.getInstance().disconnect();
        AppHost.launch(LoginActivity.class, launcher());
        // The waitFor above let the host create the recorded starts, which takes them off the
        // started list, so the count is now compared with 0.
        assertEquals(0, serviceStarts());
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected());
    }

    @Test
    public void resumeAfterAMemoryKillRestartsTheApp() {
        PreferenceStore.saveBoolean("pref_fbtapp_force_restart", true);
        AppHost.launch(WebViewActivity.class, new Intent());
        Intent restart = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default passed here is true, so reading false shows the flag was written false, not
        // just removed.
        assertFalse(PreferenceStore.getBoolean("pref_fbtapp_force_restart", true));
    }
}
