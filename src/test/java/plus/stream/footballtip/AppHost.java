package plus.stream.footballtip;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soccer.gfb.R;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.MainActivity;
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
        return startServer(new File(BackendServer.SEED_FILE));
    }

    /** The server replacement with a copy of the default seed that the given change has altered. */
    public static BackendServer startServer(Consumer<JsonObject> seedChange) throws IOException {
        // The default seed file is only read; the change applies to an in-memory copy, which is
        // written to a temporary file.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(BackendServer.SEED_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        seedChange.accept(seed);
        File seedFile = File.createTempFile("server-seed", ".json");
        seedFile.deleteOnExit();
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(seedFile);
    }

    /** The server replacement with another seed file. */
    public static BackendServer startServer(File seedFile) throws IOException {
        // Port 0 lets the system pick a free port, so runs don't collide.
        server = new BackendServer(seedFile).start(0);
        // These are the app's override setting; they are set before any activity starts, so the
        // first connection comes here.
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

    /** Each test of a class with the default server replacement: {@code @Rule public final TestRule server = AppHost.serverRule();} */
    public static TestRule serverRule() {
        // The server stops in finally, so a failing test doesn't leave it running for the next
        // one.
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                startServer();
                try {
                    test.evaluate();
                } finally {
                    stopServer();
                }
            }
        };
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the services the app starts) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of 60 s, checked between 100 ms steps of looper time.
        long end = System.currentTimeMillis() + 60000;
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
        // Services the app started during this step are created before the condition is checked
        // again.
        runStartedServices();
        try {
            // A real 20 ms pause gives the socket and server threads time to post their results.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Android creates the app's services that are started; Robolectric only records the intent. */
    public static void runStartedServices() {
        Intent intent;
        // Drains every pending start; intents for other packages are skipped.
        while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each intent gets a new service instance, created and then started with start id
                // 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher and logs in as a guest, as a new user would; returns the main screen. */
    public static MainActivity loginAsGuest() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A new ANDROID_ID on each call makes each call look like another device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        LoginActivity login = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.btLoginNow) != null);
        // Clicked only while its tag is not "check", so a box already ticked stays ticked.
        if (!"check".equals(login.findViewById(R.id.imgAccept).getTag())) login.findViewById(R.id.imgAccept).performClick();
        idle(2100);
        login.findViewById(R.id.btLoginNow).performClick();
        MainActivity main = startNext(MainActivity.class);
        waitFor(() -> main.getContentFragment() != null);
        return main;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would, checking that it is of the given type. */
    public static <T extends Activity> T startNext(Class<T> type) {
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        // Taking the intent removes it, so the next call waits for a newer start.
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull(next.getComponent());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }
}
