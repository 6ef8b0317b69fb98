/*
 * Drives the live-score screens end to end against the test server's seeded matches, after a guest
 * login and a tap on the bottom-bar item tagged 2. Most lookups go through three tree helpers.
 * find returns the first shown TextView with an exact text in depth-first order, texts collects
 * the non-empty shown texts in that order, and rowOf climbs from a found text to the nearest
 * ancestor of a given row class. The tests cover today's list with pushed minutes, the live page
 * and a later date, favouriting and buying a tip, a league's rounds and standings, and a match's
 * detail tabs.
 */
package plus.stream.footballtip.widget.soccer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.support.UiStrings;
import plus.stream.footballtip.widget.soccer.dialog.BuyTipDialog;
import plus.stream.footballtip.widget.soccer.views.LiveView;
import plus.stream.footballtip.widget.soccer.views.SoccMatchHeaderItem;
import plus.stream.footballtip.widget.soccer.views.SoccMatchItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

/** The live-score tab, its league and match screens, against the server replacement's seeded matches. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoresTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    /** Logs in as a new guest and opens the bottom bar's "All" tab (the live-score fragment). */
    private static MainActivity openScores() {
        MainActivity main = AppHost.loginAsGuest();
        ViewGroup bar = main.findViewById(R.id.bottom_menu);
        // The bar's item views appear after login, so this wait keeps the loop below from running
        // over an empty bar.
        waitFor(() -> bar.getChildCount() > 0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Items are chosen by their tag, the Integer 2, not by child index.
            if (Integer.valueOf(2).equals(bar.getChildAt(i).getTag())) bar.getChildAt(i).performClick();
        }
        // A seeded team name being shown marks that the match list has loaded.
        waitFor(() -> find(main.getWindow().getDecorView(), "Everton") != null);
        return main;
    }

    static View find(View v, String text) {
        // Only shown views count, so text on hidden pages or in gone views is skipped; the first
        // match in depth-first order wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View v, List<String> out) {
        // Texts are added in depth-first order, which later checks use to read neighbouring cells
        // of a table row by index.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The row (or header) of the given type that shows the text. */
    @SuppressWarnings("unchecked")
    static <T extends View> T rowOf(View root, String text, Class<T> type) {
        View v = find(root, text);
        while (v != null && !type.isInstance(v)) v = (View) v.getParent();
        return (T) v;
    }

    @Test
    public void todaysMatchesLiveListAndPushedMinutes() {
        MainActivity main = openScores();
        View root = main.getWindow().getDecorView();
        assertNotNull(find(root, "Premier League"));
        SoccMatchItem live = rowOf(root, "Liverpool", SoccMatchItem.class);
        TextView minute = live.findViewById(R.id.tvTime);
        String first = minute.getText().toString();
        // A live match's time cell ends with an apostrophe after the minute, such as 67'; the
        // message shows the value if it fails.
        assertTrue(first, first.endsWith("'"));
        // The score is two single digits joined by " - ", such as "2 - 1".
        assertTrue(((TextView) live.findViewById(R.id.tvScore)).getText().toString().matches("\\d - \\d"));
        // The server's match clock moves on and pushes the match to the joined score room.
        waitFor(() -> !minute.getText().toString().equals(first));
        assertTrue(minute.getText().toString().endsWith("'"));

        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        LiveView livePage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LiveView) livePage = (LiveView) pager.getChildAt(i);
        }
        // Copied into an effectively final local so the lambda below can capture it.
        LiveView page = livePage;
        waitFor(() -> find(page, "Real Madrid") != null);
        // The live page's texts are expected to include a league and a team from the live matches
        // and to leave out the team from today's non-live match.
        List<String> shown = texts(page, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("La Liga") && shown.contains("Arsenal"));
        assertTrue(shown.toString(), !shown.contains("Everton"));

        // Tomorrow's list rebinds the rows: Valencia - Barcelona has no handicap odds, so its row shows none.
        pager.setCurrentItem(0);
        ((TabLayout) main.findViewById(R.id.soccTabDate).findViewById(R.id.tabLayout)).getTabAt(6).select();
        // The wait covers the reload of rows after the date tab is selected.
        waitFor(() -> rowOf(root, "Valencia", SoccMatchItem.class) != null);
        // GONE, not INVISIBLE, so the odds panel takes no space in that row.
        assertEquals(View.GONE, rowOf(root, "Valencia", SoccMatchItem.class).findViewById(R.id.panelRate).getVisibility());
    }

    @Test
    public void favouriteAndTipPurchase() {
        MainActivity main = openScores();
        SoccMatchItem row = rowOf(main.getWindow().getDecorView(), "Everton", SoccMatchItem.class);
        // Tapping the time panel enrols the match; success is seen only through the toast text
        // from UiStrings.
        row.findViewById(R.id.panelTime).performClick();
        waitFor(() -> UiStrings.enrolmentSuccessMessage.equals(ShadowToast.getTextOfLatestToast()));

        // Before the purchase the tip cell reads "tip".
        assertEquals("tip", ((TextView) row.findViewById(R.id.tvWinLost)).getText().toString());
        row.findViewById(R.id.panelTip).performClick();
        // Both the done toast and the static BuyTipDialog.current must be set; the static field is
        // how the test reaches the dialog.
        waitFor(() -> main.getString(R.string.buy_tip_done).equals(ShadowToast.getTextOfLatestToast()) && BuyTipDialog.current != null);
        // The formatted balance is expected to start with 900 after the purchase; the same check
        // after the reopen shows no second charge.
        waitFor(() -> main.getCurrentUser().getFormattedThoc().startsWith("900"));
        View dialog = BuyTipDialog.current.getDialog().getWindow().getDecorView();
        assertEquals("Chelsea - Everton", ((TextView) dialog.findViewById(R.id.tvClub)).getText().toString());
        // The prediction line is a team name followed by its handicap in brackets.
        assertEquals("Chelsea (-1)", ((TextView) dialog.findViewById(R.id.tvPredic2)).getText().toString());
        // The tip body is loaded through loadDataWithBaseURL, which Robolectric's WebView shadow
        // records.
        assertTrue(Shadows.shadowOf((android.webkit.WebView) dialog.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data
                .contains("Chelsea -1: Everton travel badly."));

        // A bought tip is marked and opens again without a second purchase.
        BuyTipDialog.current.dismiss();
        AppHost.idle(100);
        // After the dismiss the cell shows the view string, marking the tip as bought.
        assertEquals(main.getString(R.string.view), ((TextView) row.findViewById(R.id.tvWinLost)).getText().toString());
        // Clearing the static field lets the next wait detect a newly opened dialog rather than
        // the old one.
        BuyTipDialog.current = null;
        row.findViewById(R.id.panelTip).performClick();
        waitFor(() -> BuyTipDialog.current != null);
        AppHost.idle(500);
        // The balance still starts with 900, so the reopen charged nothing.
        assertTrue(main.getCurrentUser().getFormattedThoc().startsWith("900"));
    }

    @Test
    public void leagueScreenShowsRoundsAndStandings() {
        MainActivity main = openScores();
        // Tapping the league header opens the league screen as a new LeftMenuActivity, which
        // startNext picks up.
        rowOf(main.getWindow().getDecorView(), "Premier League", SoccMatchHeaderItem.class).performClick();
        LeftMenuActivity league = AppHost.startNext(LeftMenuActivity.class);
        ViewPager pager = league.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // Both pages must be attached (two pager children) before the standings page is chosen
        // below.
        waitFor(() -> find(league.getWindow().getDecorView(), "Everton") != null && pager.getChildCount() == 2);
        // Standings are worked out from the finished rounds: Arsenal won both, Chelsea lost both.
        View standing = pager.getChildAt(1).findViewById(R.id.rcvStanding) != null ? pager.getChildAt(1) : pager.getChildAt(0);
        List<String> table = texts(standing, new ArrayList<>());
        int arsenal = table.indexOf("Arsenal");
        // A row's texts read position, name, then figures, so the text before a name is its
        // position and the fifth after it is expected to be points: two wins at 3 each give 6.
        assertEquals(table.toString(), "1", table.get(arsenal - 1));
        assertEquals(table.toString(), "6", table.get(arsenal + 5));
        // The side that lost both rounds is expected in fourth place.
        assertEquals(table.toString(), "4", table.get(table.indexOf("Chelsea") - 1));
        // Fixture rows draw no card blocks.
        SoccMatchItem fixture = rowOf(league.getWindow().getDecorView(), "Everton", SoccMatchItem.class);
        // Each of the four card views must be GONE on a fixture row.
        for (int card : new int[]{R.id.tvHomeYellowCard, R.id.tvHomeRedCard, R.id.tvAwayRedCard, R.id.tvAwayYellowCard}) {
            assertEquals(View.GONE, fixture.findViewById(card).getVisibility());
        }
    }

    @Test
    public void matchDetailTabs() {
        MainActivity main = openScores();
        SoccMatchItem row = rowOf(main.getWindow().getDecorView(), "Liverpool", SoccMatchItem.class);
        // Tapping the row's table view opens the match detail screen.
        row.findViewById(R.id.table).performClick();
        LeftMenuActivity detail = AppHost.startNext(LeftMenuActivity.class);
        View root = detail.getWindow().getDecorView();
        // A player name from the seeded events marks the summary as loaded.
        waitFor(() -> find(root, "Nunez") != null);
        assertEquals("Arsenal", ((TextView) detail.findViewById(R.id.tvHomeName)).getText().toString());
        assertEquals("Liverpool", ((TextView) detail.findViewById(R.id.tvAwayName)).getText().toString());
        // The summary lists goals and cards by minute.
        List<String> summary = texts(detail.findViewById(R.id.panelContent), new ArrayList<>());
        // Event minutes must appear in rising order; a missing minute gives -1 from indexOf and
        // would sort first.
        assertTrue(summary.toString(), summary.indexOf("30") < summary.indexOf("58") && summary.indexOf("58") < summary.indexOf("62"));

        ViewPager pager = detail.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Both a label and a value are awaited, so the check waits for filled statistics rows
        // rather than headers alone.
        waitFor(() -> find(root, "Possession") != null && find(root, "51%") != null);
        pager.setCurrentItem(2);
        // Head to head from the finished matches: Arsenal's two wins over Chelsea, Liverpool's draw.
        waitFor(() -> find(root, "0 - 2") != null);
        List<String> h2h = texts(root, new ArrayList<>());
        // Once the first score marks the page as loaded, two more past scores are expected among
        // its texts.
        assertTrue(h2h.toString(), h2h.contains("2 - 1") && h2h.contains("1 - 1"));
    }
}
