/*
 * Delivers Firebase push payloads straight to the app's messaging service and checks the in-app
 * chat banner added to the main screen's content. Only a chat-room action shows the banner. A tap
 * closes it and opens that room, and left alone it disappears on its own.
 */
package plus.stream.footballtip.widget.chattoast;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.fragment.ChatFragment;
import plus.stream.footballtip.services.FirebaseMessageService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PublicChatToastTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    private static View banner(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The screen's own layout is the first child; the banner comes after it.
        return content.getChildCount() > 1 ? content.getChildAt(1) : null;
    }

    /**
     * Each push builds a new service instance and feeds it a RemoteMessage made from a Bundle with
     * the action, a sender profile in JSON and the notification body.
     */
    private static void push(String action, String body) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("profile", "{\"displayname\":\"Anna\",\"avatar\":\"\"}");
        data.putString("gcm.notification.body", body);
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void chatPushShowsABannerWhoseTapOpensTheChatRoom() {
        MainActivity main = AppHost.loginAsGuest();
        // A live-stream action shows no banner.
        push("openlive@9", "Anna is live");
        assertNull(banner(main));

        // The room id is the second "@"-separated field, 55. A trailing third field does not stop
        // the banner.
        push("openchatroom@55@x", "Anna hi there");
        View banner = banner(main);
        assertEquals("Anna", ((TextView) banner.findViewById(R.id.tvName)).getText().toString());
        // The body "Anna hi there" is shown without the sender's name and with a capital first
        // letter.
        assertEquals("Hi there", ((TextView) banner.findViewById(R.id.tvContent)).getText().toString());
        // Time is allowed to pass before the tap. The tap is a down/up pair 50 ms apart at (10,
        // 10) in the banner's own coordinates.
        AppHost.idle(600);
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.idle(400);
        assertNull(banner(main));
        AppHost.waitFor(() -> main.getContentFragment() instanceof ChatFragment);
        // The chat screen receives the room id as its "parent" argument.
        assertEquals("55", main.getContentFragment().getArguments().getString("parent"));
    }

    @Test
    public void bannerLeavesByItselfAfterFiveSeconds() {
        MainActivity main = AppHost.loginAsGuest();
        push("openchatroom@55", "Anna hi");
        // The banner is still up at 4 s and gone by 5.2 s.
        AppHost.idle(4000);
        assertEquals("Anna", ((TextView) banner(main).findViewById(R.id.tvName)).getText().toString());
        AppHost.idle(1200);
        assertNull(banner(main));
    }
}
