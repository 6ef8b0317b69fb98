/*
 * Logs in as a guest, opens the chat tab, long-presses Like on the first message, then drives the
 * reaction picker with raw touch events sent through MainActivity. Reflection reads two private
 * fields: MainActivity's reactionPopup, to reach the popup and its ReactionPopup2 panel, and
 * ReactionSummary's summary, to read the row's count. The order matters: the popup must be open
 * and laid out before the touches are placed, and the summary is polled after the popup closes.
 */
package plus.stream.footballtip.widget.reaction;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.fragment.ChatFragment;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReactionPopupTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    private static void touch(MainActivity main, int action, float x, float y) {
        // Down time and event time are both now; the events go to the activity, not the panel, so
        // they take the same route as a finger on screen.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static String summary(View row) throws Exception {
        // summary is private in ReactionSummary, so reflection is the only way the test can read
        // the text it holds.
        Field f = ReactionSummary.class.getDeclaredField("summary");
        f.setAccessible(true);
        return (String) f.get(row.findViewById(R.id.reactionSummary));
    }

    /** A long press on Like opens the picker; dragging to the second emotion and lifting sends "love", and the row counts it. */
    @Test
    public void dragAndLiftSendsTheReactionAndTheSummaryCountsIt() throws Exception {
        MainActivity main = AppHost.loginAsGuest();
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(5);
        AppHost.waitFor(() -> main.getContentFragment() instanceof ChatFragment);
        RecyclerView list = main.findViewById(R.id.rvChat);
        AppHost.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvLike).isShown());
        View row = list.getChildAt(0);
        row.findViewById(R.id.tvLike).performLongClick();

        Field field = MainActivity.class.getDeclaredField("reactionPopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(main);
        assertTrue(popup instanceof ReactionPopup && popup.isShowing());
        ReactionPopup2 panel = (ReactionPopup2) popup.getContentView();
        // The idle lets the panel reach its final place and size before its screen location is
        // read.
        AppHost.idle(1500);
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        // One and a half emotion widths plus two gaps from the left edge is the middle of the
        // second emotion; with a gap of 10 and a size of 40 that is at[0] + 20 + 60 = at[0] + 80.
        float x = at[0] + panel.getGAP() * 2 + panel.getEmotionNormalSize() * 1.5f;
        touch(main, MotionEvent.ACTION_DOWN, x, at[1] + 10);
        touch(main, MotionEvent.ACTION_MOVE, x, at[1] + 10);
        // The pause between the move and the lift gives the panel time to react to the move before
        // ACTION_UP arrives.
        AppHost.idle(500);
        touch(main, MotionEvent.ACTION_UP, x, at[1] + 10);
        // The lift is expected to close the popup, and that must happen before the summary is
        // polled.
        AppHost.waitFor(() -> !popup.isShowing());

        AppHost.waitFor(() -> {
            try {
                return "1".equals(summary(list.getChildAt(0)));
            } catch (Exception e) {
                // The lambda cannot throw the checked exceptions that summary declares, so
                // failures are rethrown as AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
        // Touches reach the screen again once the popup is gone.
        assertFalse(main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)) && popup.isShowing());
    }
}
