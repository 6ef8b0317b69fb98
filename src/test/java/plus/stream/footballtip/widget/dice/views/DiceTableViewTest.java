/*
 * Robolectric tests of the dice table shown in the game overlay, driven against a test server set
 * up by AppHost.serverRule. setUp starts the overlay service, opens "TaiXiu", and waits for a
 * table id beginning with "#". It then makes the server start a new round, so every test begins
 * with the full betting time. The helpers place bets by clicking a side, a chip and the bet
 * button, play a whole round, and find the dialogs the app showed. Because server replies arrive
 * asynchronously, state changes are awaited with waitFor, and timed changes with AppHost.idle.
 */
package plus.stream.footballtip.widget.dice.views;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.SocketPeer;
import plus.stream.footballtip.activities.UserActivity;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.dice.GameOverlay;
import plus.stream.footballtip.widget.dice.dialog.DiceAnimPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceGuidePopup;
import plus.stream.footballtip.widget.dice.dialog.DiceHistoryPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceNohuPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceRankingPopup;
import plus.stream.footballtip.widget.dice.dialog.StatisticsDetailDialog;
import plus.stream.footballtip.widget.dice.dialog.StatisticsSessionDialog;
import plus.stream.footballtip.widget.dice.dialog.WinPopupDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class DiceTableViewTest {
    /**
     * Created again for every test in setUp; table is the dice view inside the overlay's menu.
     */
    private FootballTipService service;
    private DiceTableView table;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        service = GameOverlay.start();
        GameOverlay.open(service, "TaiXiu");
        table = GameOverlay.menu(service).diceGameView;
        waitFor(() -> text(R.id.tvTableId).startsWith("#"));
        // A fresh round, whatever time the login took.
        String first = text(R.id.tvTableId);
        AppHost.server.games.startRound();
        waitFor(() -> !text(R.id.tvTableId).equals(first));
    }

    private String text(int id) {
        return ((TextView) table.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a side comes first, and the chip is then picked by its adapter position; position 0
     * is the 100 chip the tests expect. The short idle comes before the lookup because
     * findViewHolderForAdapterPosition returns null for a position that has no laid-out holder.
     */
    private void bet(int side, int chip) {
        table.findViewById(side).performClick();
        AppHost.idle(100);
        ((RecyclerView) table.findViewById(R.id.rcvBet)).findViewHolderForAdapterPosition(chip).itemView.performClick();
        table.findViewById(R.id.btnBet).performClick();
    }

    /** Bets 100 on each side of the first round, lets the server end it and start the next; returns its table id. */
    private String playRound() {
        // The id is read before the round ends, because after startRound the label shows the next
        // round's id; the history and detail popups are checked against this returned id.
        String tableId = text(R.id.tvTableId);
        bet(R.id.panelTai, 0);
        waitFor(() -> text(R.id.tvBetTai2).equals("100"));
        bet(R.id.panelXiu, 0);
        waitFor(() -> text(R.id.tvBetXiu2).equals("100"));
        AppHost.server.games.endRound();
        // One history entry is taken as the sign that the result for the round has been applied.
        waitFor(() -> table.toolHistoryPanel.getChildCount() == 1);
        AppHost.server.games.startRound();
        waitFor(() -> !text(R.id.tvTableId).equals(tableId));
        return tableId;
    }

    /** The last dialog of this kind the app showed (the app's own loading dialog may come and go meanwhile). */
    private static <T extends Dialog> T shown(Class<T> type) {
        // All shown dialogs are scanned and the last match is kept; the result is null if none of
        // that type was shown.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = type.cast(dialog);
        }
        return found;
    }

    /**
     * The decor view is returned so that findViewById covers the whole layout of the dialog.
     */
    private <T extends Dialog> ViewGroup popup(int button, Class<T> type) {
        table.findViewById(button).performClick();
        AppHost.idle(500);
        return (ViewGroup) shown(type).getWindow().getDecorView();
    }

    @Test
    public void newRoundShowsTableAndCountsDownToBalancing() {
        assertTrue(table.isShown());
        assertEquals("100,000", text(R.id.tvNohuMoney));
        // The bet chip list is expected to hold 8 chips, and a fresh round shows 00:40–00:59.
        assertEquals(8, ((RecyclerView) table.findViewById(R.id.rcvBet)).getAdapter().getItemCount());
        assertTrue(text(R.id.tvMainCountTime).matches("00:[45]\\d"));
        // After 47 s the count is expected within 00:00–00:04 with the "Balancing" message; a side
        // click then leaves the bet panel hidden.
        AppHost.idle(47000);
        assertTrue(text(R.id.tvMainCountTime).matches("00:0[0-4]"));
        assertEquals("Balancing", text(R.id.tvMsg));
        table.findViewById(R.id.panelTai).performClick();
        assertEquals(View.GONE, table.findViewById(R.id.panelBet).getVisibility());
    }

    @Test
    public void betsTakeCoinsAndTheResultPaysTheWinningSide() {
        ViewGroup tips = table.findViewById(R.id.panelCaseView);
        waitFor(() -> tips.getChildCount() > 0);
        // The balance starts at 1000, so the first 100 bet leaves "900" and counts one bettor on
        // that side.
        bet(R.id.panelTai, 0);
        // The bet puts the table's tips away, with no empty tip layer left over the table.
        assertEquals(View.GONE, tips.getVisibility());
        waitFor(() -> text(R.id.tvTotalBetTai).equals("100"));
        assertEquals("900", text(R.id.tvMoney));
        assertEquals("100", text(R.id.tvBetTai2));
        assertEquals("1", text(R.id.tvCountTai));
        // A chip worth more than the coins left is refused before anything is sent.
        table.findViewById(R.id.panelXiu).performClick();
        AppHost.idle(100);
        ((RecyclerView) table.findViewById(R.id.rcvBet)).findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals("", text(R.id.tvBetXiu));
        AppHost.idle(100);
        assertTrue(Navigator.getCurrentActivity().getSupportFragmentManager().findFragmentByTag("QuestionDialog") instanceof QuestionDialog);
        table.findViewById(R.id.btnCancelBet).performClick();
        assertEquals(View.GONE, table.findViewById(R.id.panelBet).getVisibility());
        bet(R.id.panelXiu, 0);
        waitFor(() -> text(R.id.tvBetXiu2).equals("100"));

        AppHost.server.games.endRound();
        waitFor(() -> table.phase == DiceTableView.Phase.RESULTING);
        assertEquals(View.INVISIBLE, table.findViewById(R.id.tvMainCountTime).getVisibility());
        waitFor(() -> table.toolHistoryPanel.getChildCount() == 1);
        // The result label is expected to show the sum of the three dice.
        int sum = table.dice1Value + table.dice2Value + table.dice3Value;
        assertEquals("" + sum, text(R.id.tvSubTime));
        // One of the two bets won: 100 back with 98 won (2 % fee).
        Dialog win = shown(WinPopupDialog.class);
        assertEquals("+198", ((TextView) win.findViewById(R.id.tvWin)).getText().toString());
        // On a triple 1 or 6 the balance may differ, so the 998 check is skipped for those
        // results.
        boolean jackpot = table.dice1Value == table.dice2Value && table.dice2Value == table.dice3Value && (sum == 3 || sum == 18);
        assertTrue(jackpot || text(R.id.tvMoney).equals("998"));

        // A new round clears the per-round bet to "0", while the history keeps the finished round.
        AppHost.server.games.startRound();
        waitFor(() -> table.phase == DiceTableView.Phase.BETTING);
        assertEquals("0", text(R.id.tvBetTai2));
        assertEquals(1, table.toolHistoryPanel.getChildCount());
    }

    @Test
    public void betAfterTheBettingClosedShowsTheServersError() {
        // The bet is sent while the phase is RESULTING; the server's error text is shown and is
        // expected to be hidden again after 5 s.
        AppHost.server.games.endRound();
        waitFor(() -> table.phase == DiceTableView.Phase.RESULTING);
        bet(R.id.panelTai, 0);
        waitFor(() -> table.findViewById(R.id.tvMsg).getVisibility() == View.VISIBLE);
        assertEquals("Betting is closed, wait for the next session", text(R.id.tvMsg));
        AppHost.idle(5000);
        assertEquals(View.INVISIBLE, table.findViewById(R.id.tvMsg).getVisibility());
    }

    @Test
    public void otherPlayersBetsAndChatReachTheTable() throws Exception {
        // A second client is logged in with a seed token, so its bets and chat reach the table as
        // another player's; the expected total is "5.000", with a dot.
        SocketPeer tipster = new SocketPeer("login", "seed-token-101");
        tipster.send("jointxchat_gfb");
        tipster.send("txbet_gfb", "type", "xiu", "amount", 5000);
        waitFor(() -> text(R.id.tvTotalBetXiu).equals("5.000"));
        assertEquals("1", text(R.id.tvCountXiu));

        table.findViewById(R.id.imgBtnChat).performClick();
        ChatView chat = table.findViewById(R.id.chatView);
        assertTrue(chat.isShown());
        tipster.send("txchatmsg_gfb", "content", "Big wins tonight");
        ListView lines = chat.findViewById(R.id.lvChat);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.edtChat)).setText("Small for me");
        chat.findViewById(R.id.imgSend).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 2);
        // The peer's line is expected to carry the name "Expert Tipster", and the local line a
        // "Guest" name with a number.
        assertEquals("Expert Tipster: Big wins tonight", lines.getAdapter().getItem(0).toString());
        assertTrue(lines.getAdapter().getItem(1).toString().matches("Guest \\d+: Small for me"));
        tipster.close();
    }

    @Test
    public void toolsShowHistoryTopPlayersSessionDetailStatisticsJackpotAndGuide() {
        String tableId = playRound();
        // The dice are read after the next round has started; the test expects them to still hold
        // the finished round's values.
        int sum = table.dice1Value + table.dice2Value + table.dice3Value;
        String dice = table.dice1Value + "-" + table.dice2Value + "-" + table.dice3Value;

        ViewGroup history = popup(R.id.imgBtnHistory, DiceHistoryPopup.class);
        ListView bets = (ListView) ((ViewGroup) history.findViewById(R.id.panelContent)).getChildAt(0);
        // Both bets of the played round are expected as two rows; the result shows the dice and
        // then the sum, two spaces apart.
        waitFor(() -> bets.getAdapter().getCount() == 2);
        View row = bets.getAdapter().getView(0, null, bets);
        assertEquals(tableId, ((TextView) row.findViewById(R.id.tvSession)).getText().toString());
        assertEquals(dice + "  " + sum, ((TextView) row.findViewById(R.id.tvResult)).getText().toString());
        DiceHistoryPopup.current.dismiss();

        ViewGroup top = popup(R.id.imgBtnRanking, DiceRankingPopup.class);
        ListView players = (ListView) ((ViewGroup) top.findViewById(R.id.panelContent)).getChildAt(0);
        waitFor(() -> players.getAdapter().getCount() == 1);
        // The single ranked player is expected to show 98, the net win of one winning 100 bet.
        assertEquals("98", ((TextView) players.getAdapter().getView(0, null, players).findViewById(R.id.tvMoney)).getText().toString());
        DiceRankingPopup.current.dismiss();

        ViewGroup detail = popup(R.id.panelToolHistory, StatisticsDetailDialog.class);
        assertEquals("Session: " + tableId, ((TextView) detail.findViewById(R.id.tvSession)).getText().toString());
        assertEquals("" + sum, ((TextView) detail.findViewById(R.id.tvTotal)).getText().toString());
        detail.findViewById(R.id.imgTai).performClick();
        TextView taiReturn = detail.findViewById(R.id.tvTotalReturn);
        // The Tai side is expected to return 198 when the sum is above 10 and 0 otherwise; for
        // example, a sum of 11 gives "198".
        waitFor(() -> taiReturn.getText().toString().equals(sum > 10 ? "198" : "0"));
        assertEquals("100", ((TextView) detail.findViewById(R.id.tvTotalBet)).getText().toString());
        // A player's name opens the profile and puts the table away.
        ListView bettors = detail.findViewById(R.id.lvContainer);
        // Clicking a bettor's name starts UserActivity and hides the panel, so the overlay is
        // reopened before the remaining popups.
        bettors.getAdapter().getView(0, null, bettors).findViewById(R.id.tvName).performClick();
        assertEquals(UserActivity.class.getName(), Shadows.shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.isPanelShown());
        GameOverlay.open(service, "TaiXiu");

        ViewGroup statistics = popup(R.id.imgBtnStatistic, StatisticsSessionDialog.class);
        assertEquals("Latest session (" + tableId + ")", ((TextView) statistics.findViewById(R.id.tvSession)).getText().toString());
        statistics.findViewById(R.id.toggleDrawTotal).performClick();
        // One click on the toggle is expected to turn showTotal off.
        assertFalse(((StatisticsSession) statistics.findViewById(R.id.statisticSession)).showTotal);
        StatisticsSessionDialog.instance.dismiss();

        ViewGroup jackpot = popup(R.id.panelNohu, DiceNohuPopup.class);
        assertTrue(jackpot.findViewById(R.id.lvContainer).isShown());
        DiceNohuPopup.current.dismiss();

        ViewGroup guide = popup(R.id.imgBtnGuide, DiceGuidePopup.class);
        WebView page = (WebView) ((ViewGroup) guide.findViewById(R.id.panelContent)).getChildAt(0);
        assertEquals("file:///android_asset/dice_guide.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void jackpotShareShowsItsPopupAfterTheResult() {
        // The server sends its jackpot message only on a triple 1 or 6; here it comes as it would.
        service.routeMessage("txJackpot", "{\"id\":\"txJackpot\",\"total\":100500,\"mine\":50250}");
        service.routeMessage("txResult", "{\"id\":\"txResult\",\"dices\":[6,6,6]}");
        waitFor(() -> shown(DiceAnimPopup.class) != null);
        assertEquals("+50,250", ((TextView) shown(DiceAnimPopup.class).findViewById(R.id.tvMoney)).getText().toString());
    }

    @Test
    public void closeButtonHidesTheTableUntilTheMenuOpensItAgain() {
        // After the close button, isPanelShown stays false until the menu opens "TaiXiu" again.
        table.findViewById(R.id.imgClose).performClick();
        assertFalse(service.isPanelShown());
        GameOverlay.open(service, "TaiXiu");
        assertTrue(service.isPanelShown());
    }
}
