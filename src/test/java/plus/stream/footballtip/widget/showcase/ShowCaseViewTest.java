/*
 * Checks the tip overlay that MainActivity shows after a guest login. tip() finds the overlay as a
 * ShowCaseView child of the window's decor view, and ShowCaseView.isPending reports for each key
 * whether that tip may still show. TipPresenter.showHomeTip is called again to confirm the home
 * tip does not return. One test dismisses the tip with a tap; the other expects back to remove it
 * while the activity stays open.
 */
package plus.stream.footballtip.widget.showcase;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.util.TipPresenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowCaseViewTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * Scans only the decor's direct children, so the overlay is found only when it is added
     * straight to the decor view; null means no tip is showing.
     */
    private static ShowCaseView tip(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowCaseView) return (ShowCaseView) decor.getChildAt(i);
        }
        return null;
    }

    /** The home tip's key is stored when it shows, so it never shows again; a tap removes it. */
    @Test
    public void homeTipShowsOnceAndATapDismissesIt() {
        MainActivity main = AppHost.loginAsGuest();
        AppHost.waitFor(() -> tip(main) != null);
        ShowCaseView tip = tip(main);
        // Once the home tip has shown, its key is no longer pending, while the key of the other
        // tip, menuBuyCoin, still is.
        assertFalse(ShowCaseView.isPending(main, "homeTipFree"));
        assertTrue(ShowCaseView.isPending(main, "menuBuyCoin"));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap on the overlay.
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // The idle gives the overlay time to be removed from the decor before the check.
        AppHost.idle(400);
        assertNull(tip(main));

        TipPresenter.showHomeTip(main.findViewById(R.id.panelSureWin));
        AppHost.idle(400);
        // Stays null because the home tip's key was used up when it first showed.
        assertNull(tip(main));
    }

    @Test
    public void backDismissesTheTipBeforeAnythingElse() {
        MainActivity main = AppHost.loginAsGuest();
        AppHost.waitFor(() -> tip(main) != null);
        main.onBackPressed();
        AppHost.idle(400);
        assertNull(tip(main));
        // Back is consumed by the tip, so the activity is not finishing.
        assertFalse(main.isFinishing());
    }
}
