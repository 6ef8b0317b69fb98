/*
 * Robolectric tests that attach the live-room end-screen fragments to a bare FragmentActivity and
 * read their text views by id. Each test builds a fragment through its newInstance factory and
 * reads it through show(), which attaches it on the first call and reads the already-attached
 * fragment on later calls. Updates sent through scheduleUpdate are checked after a further
 * AppHost.idle(1000), the same wait show() uses before it reads.
 */
package plus.stream.footballtip.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The end screens of a live room, as the stream screens show them. */
@RunWith(RobolectricTestRunner.class)
public class StreamEndFragmentsTest {
    /**
     * A fresh host per test, built and taken through setup() in setUp, so fragments added in one
     * test never reach another.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Adds the fragment only while getActivity() is null, so repeated calls on one fragment reread
     * its views instead of adding it twice; commitNow creates the view before getView() is used.
     */
    private String show(Fragment fragment, int id) {
        if (fragment.getActivity() == null) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
        AppHost.idle(1000);
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void presenterSeesViewersTimeAndCoinsAndLaterTotals() {
        User user = new User();
        user.setDisplayName("Expert Tipster");
        // One viewer expects the singular R.string.view title, and three viewers later expect
        // R.string.views; the coin text "3.000" is expected back as "3,000", with the separator
        // rewritten.
        PublishStreamEndFragment end = PublishStreamEndFragment.newInstance(user, 1, "00:12:30", "2,500");
        assertEquals("2,500", show(end, R.id.totalCoin));
        assertEquals("1", show(end, R.id.totalViewer));
        assertEquals(host.getString(R.string.view), show(end, R.id.tvTitleView));
        assertEquals("00:12:30", show(end, R.id.tvTime));

        end.scheduleUpdate(3, "00:15:00", "3.000");
        AppHost.idle(1000);
        assertEquals("3", show(end, R.id.totalViewer));
        assertEquals("3,000", show(end, R.id.totalCoin));
        assertEquals(host.getString(R.string.views), show(end, R.id.tvTitleView));
    }

    /** Coin totals that are not numbers keep the last coin count; an update due after leaving is dropped. */
    @Test
    public void unreadableCoinTotalsAndLateUpdatesAreHarmless() {
        // An empty coin string is expected to show as "0".
        PublishStreamEndFragment end = PublishStreamEndFragment.newInstance(new User(), 2, "00:01:00", "");
        assertEquals("0", show(end, R.id.totalCoin));
        end.scheduleUpdate(3, "00:02:00", "3.000");
        AppHost.idle(1000);
        assertEquals("3,000", show(end, R.id.totalCoin));
        // "n/a" is not a number, so the viewer count moves to 4 while the coin text keeps the
        // earlier "3,000".
        end.scheduleUpdate(4, "00:03:00", "n/a");
        AppHost.idle(1000);
        assertEquals("4", show(end, R.id.totalViewer));
        assertEquals("3,000", show(end, R.id.totalCoin));

        // An update is scheduled and the fragment is removed at once; the test has no assertion,
        // so it passes as long as idling after the removal throws nothing.
        end.scheduleUpdate(5, "00:04:00", "10");
        host.getSupportFragmentManager().beginTransaction().remove(end).commitNow();
        AppHost.idle(1000);
    }

    @Test
    public void viewerSeesThePresenterAndWhetherToFollow() {
        LiveRoom room = new LiveRoom();
        room.presenterId = "101";
        room.presenterName = "Expert Tipster";
        // The coin text "bad" is expected to show as "0"; with the last flag true, the tvFollow
        // label reads R.string.follow.
        ViewStreamEndFragment end = ViewStreamEndFragment.newInstance(room, 12, "01:00:00", "bad", true);
        assertEquals("Expert Tipster", show(end, R.id.tvUserName));
        assertEquals("12", show(end, R.id.totalViewer));
        assertEquals("0", show(end, R.id.totalCoin));
        assertEquals(host.getString(R.string.follow), show(end, R.id.tvFollow));
    }

    @Test
    public void stoppedStreamTellsWhoStoppedItAndWhy() {
        // With all three flags false, the title reads the stopped-by-admin string, and the first
        // argument appears as the reason.
        StreamEndFragment end = StreamEndFragment.newInstance("Copyrighted match feed", "Live Presenter", "00:05:00", "", false, false, false);
        assertEquals(host.getString(R.string.stream_stopped_by_admin), show(end, R.id.tvTitle));
        assertEquals("Copyrighted match feed", show(end, R.id.tvReason));
        // Clicking btHome is expected to finish the hosting activity.
        end.getView().findViewById(R.id.btHome).performClick();
        assertTrue(host.isFinishing());
    }
}
