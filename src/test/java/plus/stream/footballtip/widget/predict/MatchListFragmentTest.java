/*
 * Drives the match prediction tab of the main screen against a local server with a guest login.
 * The screen's recycler holds league header rows followed by match rows, and helpers find a match
 * row by its home team's name. The tests follow taps from the list into match detail, team backers
 * and a predictor's history, and check what each screen shows after the server replies.
 */
package plus.stream.footballtip.widget.predict;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MatchListFragmentTest {
    private MainActivity main;
    /**
     * Reassigned inside the wait conditions, because the tab's list view is created only after the
     * tab opens and again when the tab is reopened.
     */
    private RecyclerView list;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        main = AppHost.loginAsGuest();
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(3);
        // Six adapter items: league headers at positions 0 and 4, with the match rows between and
        // after them.
        waitFor(() -> (list = main.findViewById(R.id.recycle)) != null && list.getAdapter().getItemCount() == 6);
        // Lets the recycler lay out its children, since getChildAt reads only laid-out rows.
        AppHost.idle(100);
    }

    /** The row of the match whose home team has this name. */
    private View row(String homeTeam) {
        // Scans laid-out rows only. Header rows have no team name view, so their null lookup is
        // skipped. An AssertionError naming the team is thrown when no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvTeamAName);
            if (name != null && name.getText().toString().equals(homeTeam)) return list.getChildAt(i);
        }
        throw new AssertionError(homeTeam);
    }

    /**
     * Searches the whole window of an activity, as opposed to one row.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysMatchesShowByLeagueWithTheirBackersAndResults() {
        assertEquals("Premier Cup", text(list.getChildAt(0), R.id.tvName));
        assertEquals("Coast League", text(list.getChildAt(4), R.id.tvName));
        View open = row("Red Lions");
        // The numbers in parentheses match the backers: Red Lions has the one backer that the
        // third test lists when the team is tapped.
        assertEquals(" (1)", text(open, R.id.tvTeamAPosition));
        assertEquals(" (0)", text(open, R.id.tvTeamBPosition));
        assertEquals("Predict", text(open, R.id.tvView));
        View finished = row("Black Bears");
        assertEquals("2", text(finished, R.id.tvTeamAScore));
        assertEquals("1", text(finished, R.id.tvTeamBScore));
        // A finished match hides its action with INVISIBLE, not GONE, so its space stays.
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.tvView).getVisibility());
    }

    @Test
    public void predictOpensTheMatchWhereTheGuessIsSavedThenViewShowsIt() {
        row("Green Wolves").findViewById(R.id.tvView).performClick();
        // Takes the next started LeftMenuActivity as the detail screen.
        LeftMenuActivity detail = AppHost.startNext(LeftMenuActivity.class);
        // The screen exists before its data does, so the wait also needs the home team's name to
        // be filled.
        waitFor(() -> detail.findViewById(R.id.tvTeamA) != null && text(detail, R.id.tvTeamA).equals("Green Wolves"));
        assertEquals("Round 12", text(detail, R.id.tvRound));
        assertEquals(" (2.40)", text(detail, R.id.tvOddTeamA));

        detail.findViewById(R.id.tvSubmit).performClick();
        // Submitting with no choice only shows a toast.
        assertEquals("Please fill your prediction", ShadowToast.getTextOfLatestToast());
        // Picks the away team and enters a score of 1-3.
        detail.findViewById(R.id.panelChooseTeamB).performClick();
        ((EditText) detail.findViewById(R.id.edtScoreTeamA)).setText("1");
        ((EditText) detail.findViewById(R.id.edtScoreTeamB)).setText("3");
        detail.findViewById(R.id.tvSubmit).performClick();
        // A successful save swaps the entry panel for the result panel.
        waitFor(() -> detail.findViewById(R.id.panelCorrectScore).getVisibility() == View.VISIBLE);
        assertEquals("Your prediction has been saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.panelPredict).getVisibility());
        assertEquals("Golden Eagles", text(detail, R.id.tvTeamNameCorrect));
        assertEquals("1-3", text(detail, R.id.tvMyScorePredict));
        // This guess is the only one for the match, so team B's share reads 100%.
        assertTrue(text(detail, R.id.tvStatisticTeamB).endsWith("100%"));

        // The tab opened again lists the match as predicted; View opens it without asking again.
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(0);
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(3);
        // Switching tabs rebuilds the list, so it is fetched again and polled until the row reads
        // "View".
        waitFor(() -> (list = main.findViewById(R.id.recycle)) != null && list.getChildCount() == 6 && text(row("Green Wolves"), R.id.tvView).equals("View"));
        assertEquals("1", text(row("Green Wolves"), R.id.tvTeamAPredict));
        assertEquals("3", text(row("Green Wolves"), R.id.tvTeamBPredict));
        row("Green Wolves").findViewById(R.id.tvView).performClick();
        // The View tap only starts the detail screen. The check reads the class of the next
        // started activity.
        assertEquals(LeftMenuActivity.class.getName(), Shadows.shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teamTapListsItsBackersWhoseHistoryOpensAndWhoCanBeFollowed() {
        // Tapping the home team's panel opens the list of users who backed it.
        row("Red Lions").findViewById(R.id.panelTeamA).performClick();
        LeftMenuActivity backers = AppHost.startNext(LeftMenuActivity.class);
        RecyclerView users = backers.findViewById(R.id.rv);
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        AppHost.idle(100);
        View tipster = users.getChildAt(0);
        assertEquals("Expert Tipster", text(tipster, R.id.tvName));

        tipster.findViewById(R.id.imgFollow).performClick();
        AppHost.idle(100);
        // Following first asks for confirmation in a QuestionDialog, found by its tag.
        QuestionDialog confirm = (QuestionDialog) backers.getSupportFragmentManager().findFragmentByTag("QuestionDialog");
        confirm.getDialog().findViewById(R.id.btPositive).performClick();
        PredictUserFollowFragment fragment = (PredictUserFollowFragment) backers.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The follow takes effect once the fragment's model turns canFollow off after the server
        // replies.
        waitFor(() -> !fragment.users.get(0).canFollow);

        tipster.findViewById(R.id.tvName).performClick();
        LeftMenuActivity history = AppHost.startNext(LeftMenuActivity.class);
        // The history has loaded once the total reads "4".
        waitFor(() -> history.findViewById(R.id.tvTotalPoint) != null && text(history, R.id.tvTotalPoint).equals("4"));
        assertEquals("Expert Tipster", text(history, R.id.tvUserName));
        ViewPager weeks = history.findViewById(R.id.viewPager);
        // Page 1 of the week pager holds the week whose rows are checked.
        RecyclerView week = ((PredictHistoryFragment.HistoryPagerAdapter) weeks.getAdapter()).getPage(1).findViewById(R.id.recycle);
        // One league header, then the finished match won on both counts and the open one.
        assertEquals(3, week.getAdapter().getItemCount());
        AppHost.idle(100);
        // Row 1 is the first match, after the league header at row 0.
        View finished = week.getChildAt(1);
        assertEquals("Black Bears", text(finished, R.id.tvTeamA));
        assertEquals("W", text(finished, R.id.tvTeamPredictStatus));
        assertEquals("3", text(finished, R.id.tvScorePredictPointCollect));

        // Already followed from the list: the history's button unfollows.
        history.findViewById(R.id.imgFollow).performClick();
        // The background switching back to button_follow shows that the user is no longer
        // followed.
        waitFor(() -> Shadows.shadowOf(history.findViewById(R.id.imgFollow).getBackground()).getCreatedFromResId() == R.drawable.button_follow);
        String thisWeek = text(history, R.id.tvDate);
        // Moves the pager back one week. The date label changes once the scroll completes.
        history.findViewById(R.id.imgPrev).performClick();
        // The pager's scroll moves on with each frame the screen draws.
        waitFor(() -> {
            weeks.computeScroll();
            return !text(history, R.id.tvDate).equals(thisWeek);
        });
        assertFalse(text(history, R.id.tvDate).isEmpty());
    }
}
