/*
 * Checks LeftMenuActivity's page routing: the integer "Fragment" extra picks the page, and the
 * fragment found in content_frame afterwards must be of the expected class. Each call to open
 * launches a new activity with the guest user and any extras that page needs, and asserts that a
 * fragment was shown. Pages that load a single item need their own extra, such as a match, an
 * inbox entry, a league or a viewer.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.InboxDetail;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.AccountFragment;
import plus.stream.footballtip.fragment.FeedbackFragment;
import plus.stream.footballtip.fragment.InboxDetailFragment;
import plus.stream.footballtip.fragment.NotificationFragment;
import plus.stream.footballtip.fragment.SettingFragment;
import plus.stream.footballtip.fragment.TermsFragment;
import plus.stream.footballtip.fragment.TipFootballFragment;
import plus.stream.footballtip.transfer.ui.TransferDialog;
import plus.stream.footballtip.widget.predict.PredictDetailFragment;
import plus.stream.footballtip.widget.predict.PredictHistoryFragment;
import plus.stream.footballtip.widget.predict.PredictUserFollowFragment;
import plus.stream.footballtip.widget.predict.model.Match;
import plus.stream.footballtip.widget.soccer.LeagueFragment;
import plus.stream.footballtip.widget.soccer.fragment.DetailMatchFragment;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuActivityTest {
    /**
     * open reads this, so the test fills it with the guest user before its first open.
     */
    private User user;

    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * The extras intent is changed in place by putExtra and then used to launch, so each call
     * needs its own new Intent.
     */
    private Fragment open(int number, Intent extras) {
        LeftMenuActivity page = AppHost.launch(LeftMenuActivity.class, extras.putExtra("Fragment", number).putExtra("GLF_User", user));
        // The page's fragment is added after launch; this short idle lets that happen before
        // content_frame is read.
        AppHost.idle(100);
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.soccer.gfb.R.id.content_frame);
        // The page number goes into the message, so a failure names the page that showed nothing.
        assertNotNull("page " + number, shown);
        return shown;
    }

    @Test
    public void eachPageNumberOpensItsPage() {
        // One guest login serves every page; each open launches a separate activity with the same
        // user.
        user = AppHost.loginAsGuest().getCurrentUser();
        assertEquals(FeedbackFragment.class, open(7, new Intent()).getClass());
        assertEquals(AccountFragment.class, open(1, new Intent()).getClass());
        assertEquals(TermsFragment.class, open(6, new Intent()).getClass());
        assertEquals(NotificationFragment.class, open(15, new Intent()).getClass());
        InboxDetail inbox = new InboxDetail();
        inbox.id = "1";
        inbox.message = "Welcome";
        // Page 12 opens an inbox entry and gets it through the "inboxDetail" extra.
        assertEquals(InboxDetailFragment.class, open(12, new Intent().putExtra("inboxDetail", inbox)).getClass());
        // Page 5 is opened twice: this call checks the tag it is added under, and the next one
        // checks its class.
        assertEquals("Setting", open(5, new Intent()).getTag());
        assertEquals(SettingFragment.class, open(5, new Intent()).getClass());
        // Page 3 puts a TransferDialog into content_frame rather than an ordinary page fragment.
        assertEquals(TransferDialog.class, open(3, new Intent()).getClass());
        MatchDetail match = new MatchDetail();
        match.matchId = "1003";
        // Page 11 gets a MatchDetail that carries only an id, plus mustLoad set to true.
        assertEquals(DetailMatchFragment.class, open(11, new Intent().putExtra("Match", match).putExtra("mustLoad", true)).getClass());
        assertEquals(LeagueFragment.class, open(10, new Intent().putExtra("leagueId", "152").putExtra("leagueName", "Premier League")).getClass());
        Match predict = new Match();
        predict.matchId = "7001";
        predict.teamAName = "Red Lions";
        predict.teamBName = "Blue Sharks";
        assertEquals(PredictDetailFragment.class, open(18, new Intent().putExtra("Match", predict)).getClass());
        TipItem viewer = new TipItem();
        viewer.userId = "101";
        assertEquals(PredictHistoryFragment.class, open(19, new Intent().putExtra("GLF_Viewer", viewer)).getClass());
        // Here the "Match" key holds the id string "7003", while page 18 above gets a Match object
        // under the same key, so the extra's type depends on the page.
        assertEquals(PredictUserFollowFragment.class, open(20, new Intent().putExtra("Match", "7003").putExtra("home_team", true)).getClass());
        assertEquals(TipFootballFragment.class, open(9, new Intent()).getClass());
    }
}
