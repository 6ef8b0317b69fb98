/*
 * Holds a titled list of fixtures and builds new lists filtered by a team name, matched
 * case-insensitively against the home or the away side. Each filter returns a new FixtureList with
 * the same title and leaves this list untouched. Each Fixture holds a raw date and score string.
 * compareScores reduces the score to a sign, which getResultIcon maps to a draw, win or lose
 * drawable.
 */
package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;

import com.soccer.gfb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.TextFormatter;

public class FixtureList implements Serializable {
    public String title;
    public ArrayList<Fixture> fixtures;

    public FixtureList() {
        fixtures = new ArrayList<>();
    }

    /**
     * Copies the given collection into a new ArrayList, so later changes to the source don't reach
     * this list; a null collection throws.
     */
    public FixtureList(String title, Collection<Fixture> fixtures) {
        this.title = title;
        this.fixtures = new ArrayList<>(fixtures);
    }

    private static boolean isHomeTeam(String fixFilter, Fixture arg) {
        return arg.homeTeam.equalsIgnoreCase(fixFilter);
    }

    private static boolean isAwayTeam(String fixFilter, Fixture arg) {
        return arg.awayTeam.equalsIgnoreCase(fixFilter);
    }

    public FixtureList filterByHomeTeam(String name) {
        // Streams need API 24, so older devices prune a clone of the list in a loop instead; both
        // paths keep the original order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ArrayList<Fixture> homeFixtures = (ArrayList<Fixture>) fixtures.clone();
            for (Fixture fixture : fixtures) {
                if (!name.equalsIgnoreCase(fixture.homeTeam)) {
                    homeFixtures.remove(fixture);
                }
            }
            return new FixtureList(title, homeFixtures);
        }
        // Here equalsIgnoreCase is called on the fixture's homeTeam, while the older path calls it
        // on name, so nulls are handled differently on the two paths.
        return new FixtureList(title, fixtures.stream().filter(fix -> isHomeTeam(name, fix)).collect(Collectors.toList()));
    }

    public FixtureList filterByAwayTeam(String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ArrayList<Fixture> awayFixtures = (ArrayList<Fixture>) fixtures.clone();
            for (Fixture fixture : fixtures) {
                if (!name.equalsIgnoreCase(fixture.awayTeam)) {
                    awayFixtures.remove(fixture);
                }
            }
            return new FixtureList(title, awayFixtures);
        }
        return new FixtureList(title, fixtures.stream().filter(fix -> isAwayTeam(name, fix)).collect(Collectors.toList()));
    }

    public static class Fixture implements Serializable {
        public String date;
        public String homeTeam;
        public String awayTeam;
        public String score;

        public int compareScores() {
            // Only the first two hyphen-separated parts are used, with brackets dropped, so
            // "(2-1)" compares "2" with "1"; a score with no hyphen gives 0, read as a draw.
            String[] parts = score.split("-");
            if (parts.length < 2) return 0;
            String one = parts[0].trim().replace("(", "");
            String two = parts[1].trim().replace(")", "");
            // Only the sign is used: "2" vs "1" is positive and equal parts give 0. The longer
            // number is the larger, so "10" beats "9".
            return one.length() != two.length() ? one.length() - two.length() : one.compareTo(two);
        }

        /**
         * The score's sign is read from the home side's view and flipped when the named team
         * doesn't match. For example, "2-1" with team "home" and homeTeam equal to home gives win,
         * and with team "away" and awayTeam equal to away gives lose. Any other team value gives
         * draw.
         */
        public int getResultIcon(String team, String home, String away) {
            int draw = R.drawable.ic_draw;
            int win = R.drawable.ic_win;
            int lose = R.drawable.ic_lose;

            int result = compareScores();
            if (result == 0) return draw;

            switch (team) {
                case "home":
                    if (!homeTeam.equalsIgnoreCase(home)) {
                        result = -result;
                    }
                    return result > 0 ? win : lose;
                case "away":
                    if (!awayTeam.equalsIgnoreCase(away)) {
                        result = -result;
                    }
                    return result > 0 ? lose : win;
                default:
                    return draw;
            }
        }

        public String getDateLabel() {
            try {
                Date date = DateUtils.parseDate(this.date, "yyyy-MM-dd");
                // When DateUtils.compareFields reports field 1 equal for the fixture date and now,
                // the label is day and month; otherwise it is only the year.
                int res = DateUtils.compareFields(date, new Date(), 1);
                if (res == 0) {
                    return DateUtils.formatDate(date, "dd/MM");
                } else {
                    return DateUtils.formatDate(date, "yyyy");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return TextFormatter.isBlank(date) ? "" : date;
            }
        }
    }
}
