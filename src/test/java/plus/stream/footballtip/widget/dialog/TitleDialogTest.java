/*
 * Feeds server "errorMsg" popups straight into the WebSocket manager's message handler and checks
 * the TitleDialog that appears. The checks cover the title, the spans laid over the tagged text,
 * and the buy-coin row, which shows only for the "nap" action and opens BuyCoinActivity.
 */
package plus.stream.footballtip.widget.dialog;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.facebook.widget.text.span.BetterImageSpan;
import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.BuyCoinActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.network.WebSocketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleDialogTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    /** Red sections and coin icons cover their tags, "/n" breaks the line, and "nap" adds the buy-coin button. */
    @Test
    public void serverPopupShowsMarkedUpTextAndBuyButtonOpensTheShop() {
        MainActivity main = AppHost.loginAsGuest();
        // The message is handled synchronously, so the dialog already exists on the next line.
        WebSocketManager.getInstance().onMessage("{\"id\":\"errorMsg\",\"type\":\"popuptitle\",\"title\":\"Not enough coins\","
                + "\"text\":\"You need <red>50</red> <coin>/nor <red>VIP</red>\",\"action\":\"nap\"}");

        TitleDialog dialog = (TitleDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Not enough coins", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        CharSequence text = ((TextView) dialog.findViewById(R.id.tvContent)).getText();
        String nl = System.getProperty("line.separator");
        // The tags stay in the text, and "/n" is replaced by the platform line separator.
        assertEquals("You need <red>50</red> <coin>" + nl + "or <red>VIP</red>", text.toString());
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] reds = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        // There are two red sections, each covering the tags together with their content.
        assertEquals(2, reds.length);
        assertEquals("<red>50</red>", text.subSequence(spanned.getSpanStart(reds[0]), spanned.getSpanEnd(reds[0])).toString());
        assertEquals(main.getColor(R.color.red_color), reds[0].getForegroundColor());
        RelativeSizeSpan[] hidden = spanned.getSpans(0, text.length(), RelativeSizeSpan.class);
        // Four size spans cover the four red tags. Index 1 is the first closing tag.
        assertEquals(4, hidden.length);
        assertEquals("</red>", text.subSequence(spanned.getSpanStart(hidden[1]), spanned.getSpanEnd(hidden[1])).toString());
        BetterImageSpan[] coins = spanned.getSpans(0, text.length(), BetterImageSpan.class);
        // The single coin image span sits exactly over the "<coin>" tag.
        assertEquals(1, coins.length);
        assertEquals("<coin>", text.subSequence(spanned.getSpanStart(coins[0]), spanned.getSpanEnd(coins[0])).toString());

        // The buy button both dismisses the dialog and starts the shop activity.
        dialog.findViewById(R.id.btNap).performClick();
        assertFalse(dialog.isShowing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BuyCoinActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A popup without the "nap" action is a plain message with only the close button. */
    @Test
    public void plainPopupHasNoBuyButton() {
        AppHost.loginAsGuest();
        WebSocketManager.getInstance().onMessage("{\"id\":\"errorMsg\",\"type\":\"popuptitle\",\"title\":\"Notice\",\"text\":\"Room closed\",\"action\":\"\"}");
        TitleDialog dialog = (TitleDialog) ShadowDialog.getLatestDialog();
        // With an empty action the whole buy row is GONE.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.llNap).getVisibility());
        dialog.findViewById(R.id.btClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
