/*
 * Builds a match whose four goals and one card are given out of minute order, then shows it in a
 * MatchSummaryFragment hosted by a Robolectric activity. It reads the name in each event row of
 * the panel and checks the rows come out by minute, so it tests how goals and cards are merged as
 * well as how they are sorted.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.views.MatchItemView;

import static org.junit.Assert.assertEquals;

/** The summary tab orders goals and cards by minute, added time after its minute. */
@RunWith(RobolectricTestRunner.class)
public class MatchSummaryFragmentTest {

    /**
     * Stores the name in the goal's assist field, and that is the text the test later expects in
     * the goal row's tvHomeName view.
     */
    private static MatchDetail.Goal goal(String minute, String scorer) {
        MatchDetail.Goal g = new MatchDetail.Goal();
        g.minute = minute;
        g.assist = scorer;
        return g;
    }

    @Test
    public void eventsSortedByMinute() {
        MatchDetail match = new MatchDetail();
        match.matchId = "7";
        MatchDetail.Card card = new MatchDetail.Card();
        card.minute = "45+2";
        card.homePlayer = "Rice";
        card.kind = "yellowcard";
        match.cards = new ArrayList<>(Arrays.asList(card));
        match.goals = new ArrayList<>(Arrays.asList(goal("90+3", "Saka"), goal("9", "Havertz"), goal("46", "Odegaard"), goal("45", "Rice")));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MatchSummaryFragment summary = new MatchSummaryFragment(match);
        // commitNow runs the transaction at once, so the fragment's view exists before setMatch
        // and getView are called below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, summary).commitNow();
        summary.setMatch(match);

        ViewGroup panel = summary.getView().findViewById(R.id.panelContent);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Children that are not MatchItemView are skipped, so only event rows enter the order.
            if (panel.getChildAt(i) instanceof MatchItemView) {
                order.add(((TextView) panel.getChildAt(i).findViewById(R.id.tvHomeName)).getText().toString());
            }
        }
        // Worked order: 9, 45, 45+2, 46, 90+3. The card at 45+2 falls after Rice's goal at 45 and
        // before Odegaard's at 46, and Saka's 90+3 comes last although it was listed first.
        assertEquals(Arrays.asList("Havertz", "Rice", "Rice", "Odegaard", "Saka"), order);
    }
}
