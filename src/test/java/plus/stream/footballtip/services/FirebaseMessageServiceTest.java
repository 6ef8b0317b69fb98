package plus.stream.footballtip.services;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageServiceTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    /** A push as Firebase delivers it to the app's messaging service. */
    private static void push(String action, String body) {
        app().startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), FirebaseMessageService.class)
                .putExtra("from", "/topics/chat").putExtra("action", action)
                .putExtra("profile", "{\"displayname\":\"Anna\",\"avatar\":\"\"}")
                .putExtra("gcm.notification.body", body));
        AppHost.idle(300);
    }

    /** The banner added over the screen's own content view, if any. */
    private static View banner(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    @Test
    public void chatPushShowsABannerOverTheScreen() {
        MainActivity main = AppHost.loginAsGuest();
        push("openinbox", "Anna sent you a message");
        assertEquals(null, banner(main));

        push("openchatroom@7", "Anna wrote in the chat");
        AppHost.waitFor(() -> banner(main) != null);
        assertEquals("Anna", ((TextView) banner(main).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Wrote in the chat", ((TextView) banner(main).findViewById(R.id.tvContent)).getText().toString());
    }
}
