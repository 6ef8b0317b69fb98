/*
 * Logs in as a guest and uses the main screen's five-slot bottom bar to switch screens. Each
 * switch is checked by the content fragment shown, by the item the bar reports as current, and by
 * which icon is enlarged and which label is tinted.
 */
package plus.stream.footballtip.widget.bottomnavigation;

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
import plus.stream.footballtip.fragment.HomeFragment;
import plus.stream.footballtip.widget.predict2.TabsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AHBottomBarTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * The active tab's icon is scaled to 1.1 and the others stay at 1.
     */
    private static float scale(BottomNavigationItem item) {
        return item.findViewById(R.id.iconView).getScaleX();
    }

    private static int colour(BottomNavigationItem item) {
        return ((TextView) item.findViewById(R.id.tvName)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchScreensAndOnlyTheActiveOneIsHighlighted() {
        MainActivity main = AppHost.loginAsGuest();
        AHBottomBar bar = main.findViewById(R.id.bottom_menu);
        // There are five children: home at 0, an empty slot at 2, predict at 3 and chat at 4.
        assertEquals(5, bar.getChildCount());
        BottomNavigationItem home = (BottomNavigationItem) bar.getChildAt(0);
        BottomNavigationItem predict = (BottomNavigationItem) bar.getChildAt(3);
        BottomNavigationItem chat = (BottomNavigationItem) bar.getChildAt(4);
        assertTrue(main.getContentFragment() instanceof HomeFragment);
        assertSame(home, bar.getCurItem());
        assertEquals(1.1f, scale(home), 0.001);

        chat.performClick();
        AppHost.waitFor(() -> main.getContentFragment() instanceof ChatFragment);
        assertSame(chat, bar.getCurItem());
        assertEquals(1f, scale(home), 0.001);
        assertEquals(1.1f, scale(chat), 0.001);
        // The active label takes app_color and the inactive ones return to default_tv_color.
        assertEquals(main.getColor(R.color.app_color), colour(chat));
        assertEquals(main.getColor(R.color.default_tv_color), colour(home));

        // The empty middle slot does nothing; the predict tab opens its screen.
        bar.getChildAt(2).performClick();
        // The current item is unchanged after the middle slot is tapped.
        assertSame(chat, bar.getCurItem());
        predict.performClick();
        AppHost.waitFor(() -> main.getContentFragment() instanceof TabsFragment);
        assertEquals(main.getString(R.string.bottom_navigation_predict), ((TextView) predict.findViewById(R.id.tvName)).getText().toString());
        assertEquals(main.getColor(R.color.app_color), colour(predict));
    }
}
