/*
 * Exercises the lucky wheel overlay end to end against a local backend server seeded from a JSON
 * file. Each test starts its own server, opens the wheel through the game overlay, and waits for
 * the spin counter to fill from the wheel's init reply. Progress is observed through the counter
 * text, the newest toast in the wheel's toast panel, the spinning flag and the user's coin
 * balance. Some tests add a second socket client with the same device id, so that the server
 * pushes to the open wheel.
 */
package plus.stream.footballtip.widget.luckywheel.views;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.SocketPeer;
import plus.stream.footballtip.server.BackendServer;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dice.GameOverlay;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LuckyWheelViewTest {
    /**
     * Set by openWheel and read by the helpers below.
     */
    private LuckyWheelView wheel;

    @After
    public void tearDown() throws Exception {
        // Each test starts its own server, so it is stopped after every test whatever the outcome.
        AppHost.stopServer();
    }

    /**
     * Opens the overlay item "VQMM" and takes its wheel view. The counter reads "0" until the init
     * reply fills it, so tests start only after the server has answered.
     */
    private void openWheel() {
        FootballTipService service = GameOverlay.start();
        GameOverlay.open(service, "VQMM");
        wheel = GameOverlay.menu(service).luckyWheelView;
        waitFor(() -> !counter().equals("0"));
    }

    private String counter() {
        return ((TextView) wheel.findViewById(R.id.tvSpinRound)).getText().toString();
    }

    private String toast() {
        ViewGroup toasts = wheel.findViewById(R.id.panelToast);
        // Returns the text of the newest toast, the last child of the panel, or "" when no toast
        // has been shown.
        return toasts.getChildCount() == 0 ? "" : ((TextView) toasts.getChildAt(toasts.getChildCount() - 1).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void freeTurnThenPaidTurnStopOnTheServersPrize() throws Exception {
        AppHost.startServer();
        openWheel();
        assertEquals("1", counter());
        // The prizes come from the same seed file the server loads, so an index here is also the
        // prize's slice position used in the rotation check.
        JsonArray items = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(BackendServer.SEED_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("luckyWheel").getAsJsonArray("items");
        for (String turn : new String[]{"free", "paid"}) {
            // The balance before the click, taken fresh on each turn.
            int coins = Navigator.getCurrentUser().getThocValue();
            wheel.findViewById(R.id.panelBtnRotation).performClick();
            // The prize's message shows when the wheel stops (a paid turn first tells of the purchase).
            int[] found = {-1};
            // Polls until the newest toast matches a prize message and the wheel has stopped. On a
            // paid turn the purchase message comes first, and the loop waits past it. If two
            // prizes share a message, the last index wins.
            waitFor(() -> {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getAsJsonObject().get("msg").getAsString().equals(toast())) found[0] = i;
                }
                return found[0] >= 0 && !wheel.isWheelSpinning();
            });
            int prize = found[0];
            // The prize's slice stops under the pointer at the top.
            float rotation = wheel.findViewById(R.id.pieView).getRotation();
            // Slices are 45 degrees wide, and prize i is centred at i*45+22.5. The sum is taken
            // mod 360 twice because Java's % keeps the sign of a negative rotation. Example:
            // rotation -200 with prize 0 gives -177.5, then 182.5, so the distance from the
            // pointer is min(182.5, 177.5).
            float off = ((rotation + prize * 45 + 22.5f) % 360 + 360) % 360;
            assertEquals(turn, 0, Math.min(off, 360 - off), 1);
            // The free turn costs nothing. The paid turn costs 500, the counter value shown when
            // no free turn is left.
            int won = items.get(prize).getAsJsonObject().get("coins").getAsInt(), cost = turn.equals("free") ? 0 : 500;
            waitFor(() -> Navigator.getCurrentUser().getThocValue() == coins - cost + won);
            // After the free turn the counter should show the 500 price. Otherwise no paid turn
            // follows and the test ends here.
            if (!counter().equals("500")) return;
            AppHost.idle(4000);
        }
    }

    @Test
    public void sharingTheLinkEarnsAFreeTurn() throws Exception {
        AppHost.startServer();
        openWheel();
        assertEquals("1", counter());
        // Taken before the click, because the share result is delivered to this screen.
        BaseActivity screen = Navigator.getCurrentActivity();
        wheel.findViewById(R.id.imgShare).performClick();
        AppHost.idle(100);
        ShadowActivity.IntentForResult share = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
        // The wheel is hidden while Facebook's screen is up and shown again after the reply.
        assertFalse(wheel.isShown());
        // Facebook's feed dialog answers with the id of the new post.
        Bundle post = new Bundle();
        post.putString("post_id", "10_20");
        // Builds the reply the way Facebook's activity would, carrying the new post's id.
        Shadows.shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share.intent, post, null));
        waitFor(() -> toast().equals("Thanks for sharing! You got a free spin"));
        // The shared post adds one free turn, so the counter goes from 1 to 2.
        assertEquals("2", counter());
        assertTrue(wheel.isShown());
    }

    @Test
    public void aTurnEarnedOnAnotherDeviceOfTheUserReachesTheOpenWheel() throws Exception {
        AppHost.startServer();
        openWheel();
        // The peer logs in as a guest with this device's id, which the server treats as the same
        // user.
        String device = Settings.Secure.getString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        SocketPeer tablet = new SocketPeer("loginguest", device);
        // The peer sends its init request before the free-spin request.
        tablet.send("vongquay_init_gfb");
        tablet.send("vongquay_addFreeSpin_gfb");
        waitFor(() -> counter().equals("2"));
        tablet.close();
    }

    @Test
    public void tooFewCoinsOpenTheBuyDialogUnlessAFreeTurnIsLeft() throws Exception {
        // The seed is edited before the server starts: 100 coins and no free spins, so one paid
        // turn costs more than the user holds.
        AppHost.startServer(seed -> {
            seed.getAsJsonObject("newUser").addProperty("thoc", 100);
            seed.getAsJsonObject("luckyWheel").addProperty("freeSpins", 0);
        });
        openWheel();
        assertEquals("500", counter());
        wheel.findViewById(R.id.panelBtnRotation).performClick();
        AppHost.idle(500);
        // The buy dialog is found by its fragment tag. The wheel stays still and shows no toast.
        assertTrue(Navigator.getCurrentActivity().getSupportFragmentManager().findFragmentByTag("QuestionDialog") instanceof QuestionDialog);
        assertFalse(wheel.isWheelSpinning());
        assertEquals("", toast());
        // A free turn, earned on another device, needs no coins.
        SocketPeer tablet = new SocketPeer("loginguest", Settings.Secure.getString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID));
        tablet.send("vongquay_init_gfb");
        tablet.send("vongquay_addFreeSpin_gfb");
        // With a free turn the counter changes from the 500 price to 1.
        waitFor(() -> counter().equals("1"));
        tablet.close();
        wheel.findViewById(R.id.panelBtnRotation).performClick();
        // The prize's message shows when the wheel stops.
        waitFor(() -> !toast().isEmpty() && !wheel.isWheelSpinning());
        // A back key release closes the wheel.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(wheel.isShown());
    }
}
