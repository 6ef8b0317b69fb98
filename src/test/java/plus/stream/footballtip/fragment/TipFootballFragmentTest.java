/*
 * Robolectric tests of the tip screen, opened from the main screen's panel as a guest. setUp waits
 * until prices and the first free tip are shown. The tests check the price labels, buying a tip
 * and its history entry, and the offer of the coin shop when a tip costs more than the balance.
 * They also check that an unpaid subscription keeps its register label and that the subscription
 * text's link opens a web page.
 */
package plus.stream.footballtip.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.activities.WebViewActivity;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.dialog.TipBongDaDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class TipFootballFragmentTest {
    private LeftMenuActivity tips;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        MainActivity main = AppHost.loginAsGuest();
        // Tapping the panel starts a LeftMenuActivity that hosts the tip screen.
        main.findViewById(R.id.panelSureWin).performClick();
        tips = AppHost.startNext(LeftMenuActivity.class);
        // A non-empty VIP price and a visible first free-tip panel show that the prices and free
        // tips have loaded.
        waitFor(() -> tips.findViewById(R.id.tvVip) != null && text(R.id.tvVip).length() > 0
                && tips.findViewById(R.id.panelTipFree1).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) tips.findViewById(id)).getText().toString();
    }

    /**
     * The bought-tip dialog is a child of the fragment in content_frame, so only that fragment's
     * children are searched; null means the dialog is not open yet.
     */
    private TipBongDaDialog tipDialog() {
        for (Fragment f : tips.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (f instanceof TipBongDaDialog) return (TipBongDaDialog) f;
        }
        return null;
    }

    @Test
    public void showsPricesAndTheFreeTip() {
        // Prices are 500, 1,000 and 2,000 coins; with the guest's 1000 coins only the first two
        // can be afforded.
        assertEquals("500", text(R.id.tvVip));
        assertEquals("1,000", text(R.id.tvSuperVip));
        assertEquals("2,000", text(R.id.tvSureWin));
        assertEquals("Arsenal - Chelsea", text(R.id.freeTip1_3));
    }

    @Test
    public void boughtTipIsShownPaidOnceAndListedInHistory() {
        tips.findViewById(R.id.btVip).performClick();
        waitFor(() -> tipDialog() != null);
        assertEquals("Liverpool vs Everton", ((TextView) tipDialog().getView().findViewById(R.id.tvTranDau)).getText().toString());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tvXemVip).getVisibility());
        // Buying the 500-coin VIP tip takes the balance from 1000 to 500.
        waitFor(() -> tips.getCurrentUser().getThocValue() == 500);

        ((ViewPager) tips.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView history = tips.findViewById(R.id.rvHistory);
        // The row type is checked as well as the count, so the assertion waits for a tip row of
        // type 0.
        waitFor(() -> history.getAdapter().getItemCount() == 1 && history.getAdapter().getItemViewType(0) == 0);
        layout(history);
        assertEquals("VIP", ((TextView) history.getChildAt(0).findViewById(R.id.tvType)).getText().toString());
    }

    @Test
    public void tipDearerThanTheBalanceOffersTheCoinShop() {
        // The 2,000-coin tip costs more than the 1000 balance, so a QuestionDialog offering the
        // coin shop appears instead.
        tips.findViewById(R.id.btSureWin).performClick();
        waitFor(() -> tips.getSupportFragmentManager().findFragmentByTag("QuestionDialog") != null);
        QuestionDialog offer = (QuestionDialog) tips.getSupportFragmentManager().findFragmentByTag("QuestionDialog");
        assertTrue(offer.isShowing());
        // The balance is still 1000, showing that nothing was charged.
        assertEquals(1000, tips.getCurrentUser().getThocValue());
    }

    @Test
    public void unpaidSubscriptionStaysToRegister() {
        waitFor(() -> text(R.id.tvSubRegister).equals(tips.getString(R.string.register)));
        tips.findViewById(R.id.tvSubRegister).performClick();
        // After 500 ms the label still reads register, so the unpaid subscription was not
        // activated.
        AppHost.idle(500);
        assertEquals(tips.getString(R.string.register), text(R.id.tvSubRegister));

        // The end of the subscription text links to its terms.
        TextView terms = tips.findViewById(R.id.tvContentSubscribe);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The span's click starts WebViewActivity from the application context and passes the
        // terms page under the "url" extra.
        Intent page = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://soccer-terms.example/android_term_subscription.html", page.getStringExtra("url"));
    }
}
