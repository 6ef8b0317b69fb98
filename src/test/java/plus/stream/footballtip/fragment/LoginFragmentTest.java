/*
 * Robolectric test starting from the launcher login screen. It waits for the socket connection and
 * the policy link, taps the link and checks that the LeftMenuActivity it opens loads the policy
 * page into its web view.
 */
package plus.stream.footballtip.fragment;

import android.content.Intent;
import android.webkit.WebView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.network.WebSocketManager;

import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void policyLinkShowsTheTermsBeforeLogin() {
        // The login activity is launched with the same MAIN and LAUNCHER intent the device home
        // screen would send.
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Tapping the link is held back until the shared WebSocketManager reports a connection as
        // well as the view existing.
        waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.tvPolicy) != null);
        login.findViewById(R.id.tvPolicy).performClick();
        LeftMenuActivity terms = AppHost.startNext(LeftMenuActivity.class);
        waitFor(() -> terms.findViewById(R.id.webView) != null);
        WebView page = terms.findViewById(R.id.webView);
        // Only the path ending is checked, so the assertion holds for any host the app uses.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/pages/policy"));
    }
}
