/*
 * Drives the coin transfer dialog's three pager pages against the AppHost server: the input form,
 * a confirmation page with the receiver's name and amount, and the result page. Before each test a
 * guest logs in and opens the send-coin menu item. fill types into the form and presses Next, and
 * page finds a page's view among the dialog's child fragments. One test follows a transfer through
 * to the receiver's share after the fee; the other checks that empty fields, an unknown receiver
 * and too large an amount keep the form on page 0.
 */
package plus.stream.footballtip.transfer.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.fragment.AccountFragmentTest;
import plus.stream.footballtip.fragment.HomeFragmentTest;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TransferDialogTest {
    private LeftMenuActivity screen;
    private TransferDialog transfer;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // Waits for the receiver field because the dialog's views are built after the menu opens.
        screen = AccountFragmentTest.openMenu(AppHost.loginAsGuest(), R.string.nav_sendcoin);
        waitFor(() -> screen.findViewById(R.id.etReceiverId) != null);
        transfer = (TransferDialog) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Page classes in pager order, so an index here is also the pager position.
     */
    private static final Class<?>[] PAGES = {TransferInputFragment.class, NganLuongTransferFragment.class, TransferResultFragment.class};

    /** The page's view once the pager has made it. */
    private View page(int index) {
        // Laying out the window makes the pager create its pages before they are looked up.
        HomeFragmentTest.layout(screen.getWindow().getDecorView());
        for (Fragment f : transfer.getChildFragmentManager().getFragments()) {
            if (PAGES[index].isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + index);
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Types the amount a digit at a time, as the keyboard does. */
    private void fill(String receiver, String amount, String message) {
        ((EditText) page(0).findViewById(R.id.etReceiverId)).setText(receiver);
        EditText coins = page(0).findViewById(R.id.etCoinSend);
        // Cleared first so digits left by an earlier fill are not kept.
        coins.setText("");
        for (char digit : amount.toCharArray()) coins.append(String.valueOf(digit));
        ((EditText) page(0).findViewById(R.id.etMessage)).setText(message);
        screen.findViewById(R.id.btNext).performClick();
    }

    @Test
    public void coinsReachTheReceiverLessTheFee() {
        // The fee hint shows 5%, the rate behind the 950 below.
        assertEquals(screen.getString(R.string.hintCatPhe, "5%"), text(page(0), R.id.tvCatPhe));
        fill("101", "1000", "For the tips");
        assertEquals("1,000", text(page(0), R.id.etCoinSend));
        waitFor(() -> text(page(1), R.id.tvReceiverName).equals("Expert Tipster"));
        assertEquals("1,000", text(page(1), R.id.tvAmount));

        screen.findViewById(R.id.btNext).performClick();
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem() == 2);
        // 1000 coins less the 5% fee of 50 leaves 950 for the receiver, and the sender's balance
        // drops to 0.
        assertEquals("950", text(page(2), R.id.tvReceived));
        assertEquals("0", text(page(2), R.id.tvBalance));
        // On the result page the Next button reads done.
        assertEquals(screen.getString(R.string.done), text(screen.getWindow().getDecorView(), R.id.btNext));
        // The user object's coin value catches up with the new balance afterwards, so it is
        // awaited.
        waitFor(() -> screen.getCurrentUser().getThocValue() == 0);
    }

    @Test
    public void missingFieldsAndRefusedChecksKeepTheForm() {
        fill("", "", "");
        // Both warnings are checked without waiting, so they appear as soon as Next is pressed on
        // empty fields.
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.tvInvalidUserId).getVisibility());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.tvNotEnoughCoin).getVisibility());

        fill("999", "10", "");
        // An unknown receiver id is refused with a toast.
        waitFor(() -> "No user has this ID".equals(ShadowToast.getTextOfLatestToast()));
        // 20000 is refused as too many coins, and the amount field still shows it grouped as
        // 20,000.
        fill("101", "20000", "");
        assertEquals("20,000", text(page(0), R.id.etCoinSend));
        waitFor(() -> "You don't have enough coins".equals(ShadowToast.getTextOfLatestToast()));
        // Page 1 never got a receiver name, so the form did not move on.
        assertEquals("", text(page(1), R.id.tvReceiverName));
    }
}
