/*
 * Follows dialogs the app opens by itself for a logged-in guest: the welcome gift message followed
 * by the phone-verification question, and a chatter's profile card whose follow action closes it.
 * Reopening the card then shows the follower count and label loaded anew. Each dialog is found by
 * the tag it was shown under.
 */
package plus.stream.footballtip.widget.dialog;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.fragment.ChatFragment;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * Waits until a fragment with the tag exists and then casts it to whatever type the caller
     * asks for. The cast is unchecked, so the wrong type fails at the caller.
     */
    static <T extends Fragment> T shown(MainActivity main, String tag) {
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeGiftThenVerifyPhoneQuestion() {
        MainActivity main = AppHost.loginAsGuest();
        // Right after a guest login the gift message appears first, and the verification question
        // is looked up only after the gift is closed.
        MessageDialog gift = shown(main, "MessageDialog");
        assertTrue(gift.isShowing());
        assertEquals("Welcome Gift", text(gift.getView(), R.id.tvTitle));
        assertTrue(text(gift.getView(), R.id.tvContent).contains("1000"));
        gift.getView().findViewById(R.id.btClose).performClick();
        AppHost.idle(100);
        assertFalse(gift.isShowing());

        QuestionDialog verify = shown(main, "QuestionDialog");
        assertTrue(verify.isShowing());
        assertEquals(main.getString(R.string.confirm_verify_phone), text(verify.getView(), R.id.tvQuestion));
        assertEquals(main.getString(R.string.verify_now), text(verify.getView(), R.id.btPositive));
        verify.getView().findViewById(R.id.btNegative).performClick();
        AppHost.idle(100);
        assertFalse(verify.isShowing());
    }

    @Test
    public void chatProfileCardFollowsAndShowsTheNewState() {
        MainActivity main = AppHost.loginAsGuest();
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(5);
        AppHost.waitFor(() -> main.getContentFragment() instanceof ChatFragment);
        ChatFragment chat = (ChatFragment) main.getContentFragment();
        chat.openChatWith("101");
        ProfileDialog card = shown(main, "ProfileDialog");
        View v = card.getView();
        assertEquals("Expert Tipster", text(v, R.id.tvName).trim());
        assertEquals("101", text(v, R.id.tvId));
        // The coin balance is shown with a thousands separator.
        assertEquals("50,000", text(v, R.id.tvUserCoin));
        assertEquals("0", text(v, R.id.tvFollower));
        assertEquals(main.getString(R.string.follow), text(v, R.id.tvFollow));
        // Tapping the follow row closes the card.
        v.findViewById(R.id.rvFollow).performClick();
        AppHost.idle(300);
        assertFalse(card.isShowing());

        chat.openChatWith("101");
        // The previous card may still be registered under the tag, so the test waits until the tag
        // names a different instance.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ProfileDialog") != card);
        ProfileDialog again = shown(main, "ProfileDialog");
        assertNotSame(card, again);
        // The new card shows one follower and the followed label, which the earlier tap produced.
        assertEquals("1", text(again.getView(), R.id.tvFollower));
        assertEquals(main.getString(R.string.followed), text(again.getView(), R.id.tvFollow));
    }
}
