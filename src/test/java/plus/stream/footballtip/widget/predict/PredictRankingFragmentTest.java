/*
 * Opens the ranking page of the prediction tab after a guest login and checks the rows for two
 * periods. It then follows the top predictor into their history. The expected counts depend on the
 * server's seed and, for the year view, on today's date.
 */
package plus.stream.footballtip.widget.predict;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PredictRankingFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * Reads a text view's string from within the given view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingShowsPointsByPeriodAndOpensAPredictorsHistory() {
        MainActivity main = AppHost.loginAsGuest();
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(3);
        // The pager exists only after the tab's content is built.
        waitFor(() -> main.findViewById(R.id.viewPager) != null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 holds the ranking. Its week label appears once that page is created.
        waitFor(() -> main.findViewById(R.id.tvWeek) != null);
        // The ranking list is found two parents up from the week label, so this lookup depends on
        // that layout nesting.
        RecyclerView ranking = (RecyclerView) ((View) main.findViewById(R.id.tvWeek).getParent().getParent()).findViewById(R.id.recycle);
        waitFor(() -> ranking.getAdapter().getItemCount() > 0);
        AppHost.idle(100);
        View first = ranking.getChildAt(0);
        assertEquals("Expert Tipster", text(first, R.id.tvName));
        assertEquals("4", text(first, R.id.tvTotalPoint));
        // The cup icon shows on the top row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgCup).getVisibility());

        // The presenter's points come from yesterday's match, in this year unless today is the first of January.
        main.findViewById(R.id.tvYear).performClick();
        // Example: on the first day of the year the year view has only Expert Tipster, one row. On
        // any later day it also has the presenter, two rows.
        waitFor(() -> ranking.getAdapter().getItemCount() == (LocalDate.now().getDayOfYear() > 1 ? 2 : 1));
        AppHost.idle(100);
        assertEquals(LocalDate.now().getDayOfYear() > 1 ? "Live Presenter" : "Expert Tipster", text(ranking.getChildAt(ranking.getChildCount() - 1), R.id.tvName));

        // Tapping the top row's name opens that predictor's history screen.
        ranking.getChildAt(0).findViewById(R.id.tvName).performClick();
        LeftMenuActivity history = AppHost.startNext(LeftMenuActivity.class);
        waitFor(() -> history.findViewById(R.id.tvTotalPoint) != null && text(history.getWindow().getDecorView(), R.id.tvTotalPoint).equals("4"));
        assertEquals("Expert Tipster", text(history.getWindow().getDecorView(), R.id.tvUserName));
    }
}
