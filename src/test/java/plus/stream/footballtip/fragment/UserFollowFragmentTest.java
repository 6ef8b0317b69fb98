/*
 * Robolectric test of the following list. As a guest, the test follows two users through
 * ProfileManager and opens the account screen, where the following count reads 2. It then opens
 * the list, unfollows one member after confirming, and opens the remaining member's profile. The
 * profile shows the member's id, balance and follow state, and tapping the follow button changes
 * that state.
 */
package plus.stream.footballtip.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.activities.UserActivity;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class UserFollowFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * Returns the drawable resource id the image was created from, which tells the following and
     * follow icons apart.
     */
    private static int icon(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followingListUnfollowsAndOpensTheMember() {
        MainActivity main = AppHost.loginAsGuest();
        // Both follows are made before the account screen opens, so its count already includes
        // them.
        ProfileManager.getInstance().follow(main.getCurrentUser().getUserId(), "101");
        ProfileManager.getInstance().follow(main.getCurrentUser().getUserId(), "102");
        LeftMenuActivity account = AccountFragmentTest.openMenu(main, R.string.nav_account);
        TextView following = account.findViewById(R.id.tvDangTheoDoi);
        waitFor(() -> following.getText().toString().equals("2"));

        account.findViewById(R.id.llFollowing).performClick();
        waitFor(() -> account.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserFollowFragment);
        RecyclerView rows = account.findViewById(R.id.rv);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        // Row 1 is the member with id 102, shown with the following icon.
        assertEquals("Live Presenter", ((TextView) rows.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        assertEquals(R.drawable.ic_following, icon(rows.getChildAt(1).findViewById(R.id.imgFollow)));

        // Unfollowing from one's own following list drops the row.
        rows.getChildAt(1).findViewById(R.id.imgFollow).performClick();
        QuestionDialog confirm = (QuestionDialog) account.getSupportFragmentManager().findFragmentByTag("QuestionDialog");
        confirm.getView().findViewById(R.id.btPositive).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);

        // Tapping the remaining member's name opens UserActivity for the member with id 101.
        rows.getChildAt(0).findViewById(R.id.tvName).performClick();
        UserActivity member = AppHost.startNext(UserActivity.class);
        waitFor(() -> member.findViewById(R.id.tvUserName) != null
                && ((TextView) member.findViewById(R.id.tvUserName)).getText().toString().equals("Expert Tipster"));
        assertEquals("ID: 101", ((TextView) member.findViewById(R.id.tvIdContent)).getText().toString());
        // The member's balance is shown with a comma thousands separator.
        assertEquals("50,000", ((TextView) member.findViewById(R.id.tvThocContent)).getText().toString());
        assertEquals("followed", member.findViewById(R.id.ibFollow).getTag());
        member.findViewById(R.id.ibFollow).performClick();
        // The tag switches from "followed" to "follow" as soon as the click returns, with no wait.
        assertEquals("follow", member.findViewById(R.id.ibFollow).getTag());
    }
}
