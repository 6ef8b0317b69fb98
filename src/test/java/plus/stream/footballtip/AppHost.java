package plus.stream.footballtip;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.server.BackendServer;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The host's part in tests: the server replacement on a free port with the app's override setting
 * pointed at it, and what Android itself does (creating started services, starting activities).
 */
public final class AppHost {
    public static BackendServer server;

    private AppHost() {
    }

    public static BackendServer startServer() throws IOException {
        server = BackendServer.start();
        AppUtils.cachedBaseUrl = server.getBaseUrl();
        AppUtils.cachedSocketUrl = server.getSocketUrl();
        // The device is online: Android keeps this broadcast sticky for receivers that register later.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return server;
    }

    /** Closes the socket of this test and stops the server; the app's singletons outlive a test. */
    public static void stopServer() throws IOException {
        WebSocketManager.getInstance().disconnect();
        server.shutdown();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the services the app starts) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(100);
        }
    }

    /** Lets the given time pass on the main looper, also for other threads' work to arrive. */
    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Android creates the app's services that are started; Robolectric only records the intent. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would, checking that it is of the given type. */
    public static <T extends Activity> T startNext(Class<T> type) {
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull(next.getComponent());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }
}
