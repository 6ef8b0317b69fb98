/*
 * Covers LoginActivity: how it routes an "action" extra or a deep link to a screen, how it resumes
 * a saved sign-in, how it drops a rejected one, and what a first login stores. savedLogin writes
 * the sign-in token into the app's preferences before launch, and the routing tests then read the
 * next started activity from the application shadow. Deep links go through HandlerDeepLinkActivity
 * first, which must finish and pass the link on to LoginActivity as its action.
 */
package plus.stream.footballtip.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.widget.soccer.LiveFragment;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The app's own preference file; tests write it before launching and read it afterwards.
     */
    private SharedPreferences prefs;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = app().getSharedPreferences("FootballTipPref", 0);
    }

    /** A device where the seeded tipster (sign-in token "seed-token-101") logged in before. */
    private void savedLogin(String token) {
        // Marking the login as not a guest goes along with the token; the rejected-token test
        // expects both keys to be removed.
        prefs.edit().putString("prefUser", token).putBoolean("prefIsGuest", false).apply();
    }

    /** Follows a deep link as Android does: the link activity, then the screen it asks for. */
    private LoginActivity openLink(String link) {
        Activity handler = Robolectric.buildActivity(HandlerDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The link activity must hand the link on and close, not stay on the back stack.
        assertTrue(handler.isFinishing());
        return AppHost.startNext(LoginActivity.class);
    }

    @Test
    public void savedLoginFollowsTheActionToItsScreen() {
        savedLogin("seed-token-101");
        // The socket is connected and the config loaded up front, because the routed screens read
        // AppConfig; the FAQ check compares with AppConfig.getFaq().
        WebSocketManager.getInstance().connect();
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected() && AppConfig.getConfig() != null);

        // Each action string launches a fresh LoginActivity; with the saved login it skips the
        // form and starts the action's screen.
        Intent buy = routed("open_menu_buycoin", BuyCoinActivity.class);
        // The user handed to the coin screen is the seeded tipster, id 101, that the saved token
        // belongs to.
        assertEquals("101", ((plus.stream.footballtip.feed.User) buy.getParcelableExtra("GLF_User")).getUserId());
        assertEquals(AppConfig.getFaq(), routed("open_menu_faq", WebViewActivity.class).getStringExtra("url"));
        // The policy action opens LeftMenuActivity on page 6, which LeftMenuActivityTest shows is
        // TermsFragment.
        assertEquals(6, routed("open_menu_policy", LeftMenuActivity.class).getIntExtra("Fragment", 0));
        Intent tips = routed("open_tab_besttip", MainActivity.class);
        assertEquals(21, tips.getIntExtra("OpenTab", 0));
        // The main screen starts a new task: back does not return to the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, tips.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The chat action carries its room after an @: for "openchatroom@7@x" the test expects
        // "7", the segment after the first @, as the parent extra.
        Intent chat = routed("openchatroom@7@x", MainActivity.class);
        assertEquals(16, chat.getIntExtra("OpenTab", 0));
        assertEquals("7", chat.getStringExtra("parent"));
        assertTrue(routed("open_mng_taixiu", MainActivity.class).getBooleanExtra("forceOpenTaiXiu", false));
        // The live-score link opens the main screen on its live-score tab.
        MainActivity scores = AppHost.launch(MainActivity.class, routed("openlivescore", MainActivity.class));
        AppHost.waitFor(() -> scores.getContentFragment() instanceof LiveFragment);

        LoginActivity login = openLink("footballtip://openmatchdetails@1003");
        Intent match = AppHost.startNext(LeftMenuActivity.class).getIntent();
        // Page 11 with a MatchDetail and mustLoad is the same request that LeftMenuActivityTest
        // sends to open DetailMatchFragment.
        assertEquals(11, match.getIntExtra("Fragment", 0));
        assertEquals("1003", ((MatchDetail) match.getSerializableExtra("Match")).matchId);
        assertTrue(match.getBooleanExtra("mustLoad", false));
        assertEquals("openmatchdetails@1003", login.getIntent().getStringExtra("action"));
    }

    private Intent routed(String action, Class<? extends Activity> screen) {
        AppHost.launch(LoginActivity.class, new Intent().putExtra("action", action));
        // peek leaves the intent in place while waiting; getNextStartedActivity then takes it off,
        // so the next routed call sees only its own screen.
        AppHost.waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void streamRoomLinkAsksForCameraThenOpensTheRoom() {
        savedLogin("seed-token-101");
        // Refused, the room is not opened and the main screen is.
        LoginActivity refused = openLink("footballtip://openstreamroom@room102");
        AppHost.waitFor(() -> Shadows.shadowOf(refused).getLastRequestedPermission() != null);
        // Takes away the permission screen that the request started, so the next started activity
        // seen is the one that follows the answer.
        Shadows.shadowOf(refused).getNextStartedActivity();
        // -1 is PackageManager.PERMISSION_DENIED; after a refusal the test expects the main screen
        // rather than the room.
        refused.onRequestPermissionsResult(104, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        AppHost.waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = openLink("footballtip://openstreamroom@room102");
        AppHost.waitFor(() -> Shadows.shadowOf(login).getLastRequestedPermission() != null);
        // grantRequested returns the request code, so 104 ties the grant to the camera request for
        // the room.
        assertEquals(104, MainActivityTest.grantRequested(login));
        Intent room = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(StreamViewActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("room102", ((LiveRoom) room.getParcelableExtra("data")).id);
        // Opened from the login screen, FromActivity is 0; MainActivityTest expects 1 when the
        // main screen opens the same room.
        assertEquals(0, room.getIntExtra("FromActivity", -1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginBeforeTheSocketIsUpIsSentAgainOnConnect() {
        // The socket is taken down first, so the saved login is sent before any connection exists;
        // the main screen showing user 101 shows that the login went through once the socket came
        // up.
        WebSocketManager.getInstance().disconnect();
        savedLogin("seed-token-101");
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // While the saved login is under way the login form stays hidden.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llLogin).getVisibility());
        MainActivity main = AppHost.startNext(MainActivity.class);
        assertEquals("101", main.getCurrentUser().getUserId());
    }

    @Test
    public void rejectedTokenIsForgottenAndTheFormShown() {
        // A token the server does not accept: the test expects the expiry toast, both preference
        // keys removed, the form shown and no other screen started.
        savedLogin("llt-from-an-older-server");
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitFor(() -> login.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("prefUser", null));
        assertFalse(prefs.contains("prefIsGuest"));
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void firstLoginIsSavedAndThePushTokenRegistered() {
        MainActivity main = AppHost.loginAsGuest();
        String userId = main.getCurrentUser().getUserId();
        // A first guest login stores a token beginning "llt-", the user id and the guest flag, the
        // keys a saved login is read from on later launches.
        assertTrue(prefs.getString("prefUser", "").startsWith("llt-"));
        assertEquals(userId, prefs.getString("prefUserId", null));
        assertTrue(prefs.getBoolean("prefIsGuest", false));
        // Push-token registration runs after the login, so the test waits until the server's map
        // holds an entry for this user, then compares it with Firebase's token.
        AppHost.waitFor(() -> AppHost.server.core.pushTokens.containsKey(userId));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppHost.server.core.pushTokens.get(userId));
    }
}
