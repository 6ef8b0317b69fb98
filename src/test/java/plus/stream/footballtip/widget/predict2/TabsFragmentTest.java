/*
 * Checks that picking the bottom-bar tab at index 3 in a guest session shows a pager of three
 * pages titled Prediction, Rankings and Rules, and that the Rules page holds a shown web view
 * loaded with a fixed address. The steps run in order: log in, select the tab, wait for the
 * fragment and its pager, switch to the last page, idle, then inspect the web view. The server
 * rule keeps the app's backing server running for the test.
 */
package plus.stream.footballtip.widget.predict2;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void predictTabHoldsPredictionRankingsAndRulesPages() {
        MainActivity main = AppHost.loginAsGuest();
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(3);
        // The pager is looked up only once the content fragment is a TabsFragment and the pager is
        // in the view tree; an earlier findViewById could return null.
        waitFor(() -> main.getContentFragment() instanceof TabsFragment && main.findViewById(R.id.viewPager) != null);
        ViewPager pages = main.findViewById(R.id.viewPager);
        // Count and titles are read from the pager's adapter, so they are checked without relying
        // on a drawn tab strip.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("Prediction", pages.getAdapter().getPageTitle(0));
        assertEquals("Rankings", pages.getAdapter().getPageTitle(1));
        assertEquals("Rules", pages.getAdapter().getPageTitle(2));
        pages.setCurrentItem(2);
        // The idle lets the pager settle on page 2 and the Rules page create its web view before
        // it is looked up.
        AppHost.idle(300);
        WebView rules = main.findViewById(R.id.webView);
        assertTrue(rules.isShown());
        // Robolectric's WebView shadow records the last address passed to loadUrl, so no real page
        // load is needed.
        assertEquals("https://site.example/the-le-du-doan.html", Shadows.shadowOf(rules).getLastLoadedUrl());
    }
}
