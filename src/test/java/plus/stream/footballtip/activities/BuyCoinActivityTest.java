/*
 * Checks coin buying on BuyCoinActivity, with the Play billing service bound to a binder each test
 * picks. The open helper registers that binder for the billing bind intent, launches the activity
 * for the guest user kept in the user field, and waits for the purchase fragment to appear. The
 * first test reads the price table the fragment receives as arguments and taps a price while the
 * store is a bare Binder. The second hands over an already owned purchase that the server refuses,
 * so the balance must stay put.
 */
package plus.stream.footballtip.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.IapFragment;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.app;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinActivityTest {
    /**
     * Set by each test before open runs, because open passes it as the GLF_User extra.
     */
    private User user;

    @Rule
    public final TestRule server = AppHost.serverRule();

    /** Binding the Play Store's billing service reaches the given binder, as on a device with the store. */
    private BuyCoinActivity open(IBinder store) {
        // The binder is handed out for this intent's action and package, so the activity's bind
        // call only receives store when it asks for the same service in the same package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        BuyCoinActivity buy = AppHost.launch(BuyCoinActivity.class, new Intent().putExtra("GLF_User", user));
        // The purchase fragment is not there the moment the activity launches; callers cast
        // whatever sits in content_frame, so open returns only once it exists.
        AppHost.waitFor(() -> buy.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return buy;
    }

    private String coins(BuyCoinActivity buy) {
        // Trimmed so that spacing around the number does not change the comparison; tests compare
        // this text before and after a purchase.
        return ((TextView) buy.findViewById(R.id.tvThoc)).getText().toString().trim();
    }

    @Test
    public void pricesComeFromTheConfigAndABuyEndsUnpaid() {
        user = AppHost.loginAsGuest().getCurrentUser();
        BuyCoinActivity buy = open(new Binder());
        IapFragment iap = (IapFragment) buy.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The prices travel as a serializable map under "MapGia", keyed by product id, with the
        // coin amount as formatted text.
        Map<?, ?> prices = (Map<?, ?>) iap.getArguments().getSerializable("MapGia");
        // Comparing the key set's text checks the map's iteration order as well as its contents,
        // so the six products must come out in ascending price order.
        assertEquals("[1usd, 5usd, 10usd, 20usd, 50usd, 100usd]", prices.keySet().toString());
        assertEquals("5,500", prices.get("5usd"));
        String before = coins(buy);

        RecyclerView list = iap.getView().findViewById(R.id.rcvIAP);
        // Gives the list time to lay out its rows; getChildAt(1), the second row, would be absent
        // before that.
        AppHost.idle(100);
        list.getChildAt(1).performClick();
        AppHost.idle(1000);
        // With a bare Binder as the store, the tap must leave the shown balance exactly as it was
        // and start no other screen.
        assertEquals(before, coins(buy));
        assertEquals(null, Shadows.shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void anOwnedPurchaseTheServerCannotVerifyIsRefused() {
        user = AppHost.loginAsGuest().getCurrentUser();
        OwnedStore store = new OwnedStore();
        // The nanoTime suffix makes the purchase token differ on every run; the JSON has the same
        // fields that getPurchases hands back and that consumePurchase searches.
        store.owned.add("{\"productId\":\"5usd\",\"purchaseToken\":\"tok-" + System.nanoTime() + "\",\"purchaseState\":0}");
        BuyCoinActivity buy = open(store);
        AppHost.waitFor(() -> "This purchase could not be verified with the store".equals(ShadowToast.getTextOfLatestToast()));
        // The refused purchase is not credited: both the shown text and the user object keep the
        // guest's 1,000.
        assertEquals("1,000", coins(buy));
        assertEquals("1,000", buy.getCurrentUser().getFormattedThoc());
    }

    /** The test's own store: it owns the purchases put in, and consuming one takes it away. */
    static class OwnedStore extends IInAppBillingService.Stub {
        final List<String> owned = new ArrayList<>();

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return new Bundle();
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            return reply;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.removeIf(p -> p.contains("\"" + purchaseToken + "\"")) ? 0 : 8;
        }
    }
}
