/*
 * Opens a tipster's profile from a tip and follows them. Leaving the page must return the updated
 * tip and the signed-in user to the caller through the result intent.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.fragment.UserProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void followFromTheProfileIsHandedBackOnReturn() {
        MainActivity main = AppHost.loginAsGuest();
        TipItem tipster = new TipItem();
        tipster.userId = "101";
        tipster.canFollow = true;
        // loadProfile set to true makes the page show UserProfileFragment for the tip's userId
        // 101, with the guest as the current user.
        UserActivity page = AppHost.launch(UserActivity.class, new Intent().putExtra("GLF_User", main.getCurrentUser())
                .putExtra("View", tipster).putExtra("loadProfile", true));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserProfileFragment);
        TextView name = page.findViewById(R.id.tvUserName);
        // The profile is fetched asynchronously, so the name from the seed is waited for. The
        // follower count is checked as 0 before following.
        AppHost.waitFor(() -> "Expert Tipster".contentEquals(name.getText()));
        assertEquals("0", ((TextView) page.findViewById(R.id.tvNguoiTheoDoi)).getText().toString());

        page.findViewById(R.id.ibFollow).performClick();
        // The follow button's tag changes to "followed" right after the click, with no wait.
        assertEquals("followed", page.findViewById(R.id.ibFollow).getTag());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // The result intent carries the same TipItem key "View". It now counts 1 follower and can
        // no longer be followed.
        TipItem back = Shadows.shadowOf(page).getResultIntent().getParcelableExtra("View");
        assertEquals(1, back.followerCount);
        assertFalse(back.canFollow);
        assertEquals(main.getCurrentUser().getUserId(),
                ((plus.stream.footballtip.feed.User) Shadows.shadowOf(page).getResultIntent().getParcelableExtra("GLF_User")).getUserId());
    }
}
