/*
 * Robolectric test of the coin shop, opened from the main menu by a guest. It checks the six
 * packs' coin and price text, then taps a pack and lets time pass. The balance stays at 1000, so
 * an unpaid purchase credits nothing.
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

import java.util.Map;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.BuyCoinActivity;
import plus.stream.footballtip.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class IapFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void coinPacksShowTheirPricesAndAnUnpaidBuyCreditsNothing() {
        MainActivity main = AppHost.loginAsGuest();
        RecyclerView menu = main.findViewById(R.id.rcvMenu);
        layout(menu);
        // Each menu row's tag is a Map.Entry keyed by its title string resource; the row keyed by
        // nav_buycoin is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((Map.Entry<?, ?>) menu.getChildAt(i).getTag()).getKey().equals(R.string.nav_buycoin)) menu.getChildAt(i).performClick();
        }
        BuyCoinActivity shop = AppHost.startNext(BuyCoinActivity.class);
        waitFor(() -> shop.findViewById(R.id.rcvIAP) != null && ((RecyclerView) shop.findViewById(R.id.rcvIAP)).getAdapter().getItemCount() == 6);
        RecyclerView packs = shop.findViewById(R.id.rcvIAP);
        layout(packs);
        // Coin counts use a comma thousands separator, and prices use a comma before the cents.
        assertEquals("1,000", ((TextView) packs.getChildAt(0).findViewById(R.id.tvCoin)).getText().toString());
        assertEquals("$0,99", ((TextView) packs.getChildAt(0).findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("$99,99", ((TextView) packs.getChildAt(5).findViewById(R.id.tvMoney)).getText().toString());

        packs.getChildAt(0).performClick();
        // Advancing 1000 ms gives any purchase handling time to run before the balance is read.
        AppHost.idle(1000);
        assertEquals(1000, shop.getCurrentUser().getThocValue());
    }
}
