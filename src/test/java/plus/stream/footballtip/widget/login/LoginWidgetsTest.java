/*
 * Drives the social sign-in buttons of the real login screen under Robolectric, against a live
 * local server. Each test clicks a button, captures the activity the screen starts for a result
 * from the activity shadow, and sends back a hand-built reply. Outcomes are read from Firebase's
 * current user, from captured log lines, or from which activity was started.
 */
package plus.stream.footballtip.widget.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.network.WebSocketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Google and Twitter buttons of the login form: each opens its sign-in screen and takes the result back. */
@RunWith(RobolectricTestRunner.class)
public class LoginWidgetsTest {
    /**
     * A fresh login screen for each test, set in setUp.
     */
    private LoginActivity login;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // The screen is launched as the launcher entry. Tests begin only once the socket is
        // connected and the login button exists, so clicks land on a built form.
        login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.btLoginNow) != null);
    }

    /**
     * Scans Robolectric's captured log entries for the tag and returns true on the first message
     * containing the text. It returns false when the tag has no entries.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** The account picker's answer carries an ID token, which signs the user in to Firebase. */
    @Test
    public void googleAccountSignsInToFirebase() throws Exception {
        // The click starts the account picker for a result, which the activity shadow records
        // instead of running it.
        login.findViewById(R.id.btLoginGplus).performClick();
        ShadowActivity shadow = Shadows.shadowOf(login);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The token is shaped as three dot-separated segments, with the claims JSON in the middle
        // encoded as URL-safe base64 without padding or line breaks. The claims give subject g-42.
        String claims = Base64.encodeToString("{\"sub\":\"g-42\",\"email\":\"anna@example.com\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The expiration time is in seconds, one hour after now, so the account is not already
        // expired when it is read.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"tokenId\":\"h." + claims + ".s\",\"email\":\"anna@example.com\","
                + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"]}");
        // The picker's reply carries the account and a success status under the extra keys the
        // sign-in result is read from.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The reply is delivered to the login screen as the result of the picker request.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Gives Firebase's sign-in callback time to run before its current user is read.
        AppHost.idle(100);
        assertEquals("g-42", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(logged("GPLUS", "id:g-42id:anna@example.com"));

        // Signed in already: the button opens no picker again.
        login.findViewById(R.id.btLoginGplus).performClick();
        // A second click with a signed-in user starts nothing, so the shadow has no further
        // request.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    /** With the Twitter app present, its answer reaches the login helper, which logs the user name. */
    @Test
    public void twitterAnswerReachesTheLoginHelper() {
        // Registering the Twitter app's sign-on activity makes it resolvable, so the button starts
        // it for a result carrying the consumer key.
        Shadows.shadowOf(login.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"));
        login.findViewById(R.id.btLoginTwiter).performClick();
        ShadowActivity shadow = Shadows.shadowOf(login);
        ShadowActivity.IntentForResult auth = shadow.getNextStartedActivityForResult();
        assertEquals(login.getString(R.string.CONSUMER_KEY), auth.intent.getStringExtra("ck"));
        // The reply carries the token, secret, numeric user id and screen name. The screen name is
        // what the helper logs.
        shadow.receiveResult(auth.intent, Activity.RESULT_OK, new Intent().putExtra("tk", "token").putExtra("ts", "secret")
                .putExtra("user_id", 7L).putExtra("screen_name", "anna_t"));
        assertTrue(logged("gtwitter", "Login worked:anna_t"));
    }

    /** Facebook's own SDK opens its login screen when the policy is accepted. */
    @Test
    public void facebookOpensItsLoginScreen() {
        ShadowActivity shadow = Shadows.shadowOf(login);
        // The accept box is clicked only when its tag is not already "check", so the policy reads
        // as accepted whatever state the form started in.
        if (!"check".equals(login.findViewById(R.id.imgAccept).getTag())) login.findViewById(R.id.imgAccept).performClick();
        login.findViewById(R.id.btLoginFacebook).performClick();
        ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
    }
}
