/*
 * Checks that a push token refreshed by Firebase reaches the server. After a guest login registers
 * a token, starting FirebaseMessageService with a NEW_TOKEN intent must replace the server's
 * stored token for that user.
 */
package plus.stream.footballtip.services;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;

import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageServiceTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void aRefreshedPushTokenReplacesTheRegisteredOne() {
        String userId = AppHost.loginAsGuest().getCurrentUser().getUserId();
        // Waiting for the first token ensures there is an existing entry for the refreshed one to
        // replace.
        AppHost.waitFor(() -> AppHost.server.core.pushTokens.containsKey(userId));
        // Firebase hands the app's messaging service a new token.
        app().startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), FirebaseMessageService.class)
                .setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "refreshed-token"));
        // setAction overwrote the action given to the Intent constructor, so the service sees
        // NEW_TOKEN; the user's entry must end up holding the new token.
        AppHost.waitFor(() -> "refreshed-token".equals(AppHost.server.core.pushTokens.get(userId)));
    }
}
