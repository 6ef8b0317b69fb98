/*
 * Robolectric test of the notification inbox. It waits for two unread items counted in the static
 * AppUtils.unreadInboxCount and opens the inbox from the bell. It then taps the second row and
 * checks that the unread count drops to 1 and that a detail screen shows that item's text and
 * time.
 */
package plus.stream.footballtip.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void bellListsTheInboxAndARowOpensItsDetail() {
        MainActivity main = AppHost.loginAsGuest();
        // The badge view must exist and the static unread count must have reached 2 before the
        // bell is tapped.
        waitFor(() -> AppUtils.unreadInboxCount == 2 && main.findViewById(R.id.menu_badge_icon) != null);
        ((android.view.View) main.findViewById(R.id.menu_badge_icon).getParent()).performClick();
        LeftMenuActivity inbox = AppHost.startNext(LeftMenuActivity.class);
        RecyclerView rows = inbox.findViewById(R.id.rvNotification);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvThongBao)).getText().toString().startsWith("New: live rooms"));

        rows.getChildAt(1).performClick();
        // The count falls from 2 to 1 as soon as the click returns, with no wait, because the
        // tapped row was unread.
        assertEquals(1, AppUtils.unreadInboxCount);
        LeftMenuActivity detail = AppHost.startNext(LeftMenuActivity.class);
        waitFor(() -> detail.findViewById(R.id.tvThongBao) != null);
        assertTrue(((TextView) detail.findViewById(R.id.tvThongBao)).getText().toString().startsWith("Welcome to Football Tip!"));
        assertEquals("2024-05-01 08:00:00", ((TextView) detail.findViewById(R.id.tvTime)).getText().toString());
    }
}
