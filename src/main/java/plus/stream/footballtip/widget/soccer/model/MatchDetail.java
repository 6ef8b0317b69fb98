/*
 * Carries one match's teams, date and time, status, scores, goals, cards, odds and user selection,
 * and derives display text from them. Some getters change state: hasValidScore sets both final
 * scores to "0" for a live match whose scores don't parse, getScoreText fills blank half-time
 * scores, and getCardType replaces a null kind with "null". copyTo merges fresher data into
 * another instance, filling only its blank identity fields.
 */
package plus.stream.footballtip.widget.soccer.model;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;

import java.io.Serializable;
import java.util.List;

import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

public class MatchDetail implements Serializable {
    public String homeName;
    public String awayName;
    public String matchDate;
    public String matchTime;
    public String statusText;
    public String awayHalfTimeScore;
    public String homeHalfTimeScore;
    public String awayFinalScore;
    public String homeFinalScore;
    public Selection selection;
    public List<Odds> odds;

    public List<Goal> goals;
    public List<Card> cards;
    public String matchRound;

    public String homeStanding;
    public String awayStanding;
    public String homeFlag;
    public String awayFlag;
    public String matchId;
    public String leagueId;

    public int homeYellowRedCards;
    public int awayYellowCards;
    public int awayRedCards;
    public int homeYellowCards;
    public int homeRedCards;
    public int awayYellowRedCards;
    /**
     * -1 is the value before any favourite status is set.
     */
    public int favouriteStatus = -1;

    /**
     * Returns "" for blank input or when parsing throws; otherwise it returns the text of
     * Html.fromHtml's result, in legacy mode on API 24 and above.
     */
    private String toPlainText(String input) {
        try {
            if (TextFormatter.isBlank(input)) {
                return "";
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY) + "".trim()
                    : Html.fromHtml(input) + "".trim();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reformats a yyyy-MM-dd matchDate as dd/MM/yyyy; a null or empty value gives "" without
     * parsing.
     */
    private String formatDate() {
        if (matchDate == null || matchDate.equals("")) {
            return "";
        }
        return DateUtils.formatDate(DateUtils.parseDate(matchDate, "yyyy-MM-dd"), "dd/MM/yyyy");
    }

    public String getTitle() {
        // A null matchTime becomes the text "null" in this string.
        String result = (matchTime + " " + formatDate());
        return TextFormatter.isBlank(result) ? "" : result;
    }

    /**
     * Maps 1 to the first odds entry of type "ah" and 2 to the first of type "ou", both
     * case-insensitive; any other number, a null list or no match gives null.
     */
    public Odds findOddsByType(int oddType) {
        if (odds == null) return null;

        for (int i = 0; i < odds.size(); i++) {
            Odds odd = odds.get(i);
            if (oddType == 1 && "ah".equalsIgnoreCase(odd.type)) return odd;
            if (oddType == 2 && "ou".equalsIgnoreCase(odd.type)) return odd;
        }

        return null;
    }

    /**
     * Fills only the blank name, date and match-time fields of detail, but always overwrites its
     * status, scores, goals and cards with this match's values.
     */
    public void copyTo(MatchDetail detail) {
        if (TextFormatter.isBlank(detail.matchDate)) {
            detail.matchDate = this.matchDate;
        }
        if (TextFormatter.isBlank(detail.matchTime)) {
            detail.matchTime = this.matchTime;
        }
        if (TextFormatter.isBlank(detail.awayName)) {
            detail.awayName = this.awayName;
        }
        if (TextFormatter.isBlank(detail.homeName)) {
            detail.homeName = this.homeName;
        }
        detail.statusText = this.statusText;
        detail.awayHalfTimeScore = this.awayHalfTimeScore;
        detail.homeHalfTimeScore = this.homeHalfTimeScore;

        detail.awayFinalScore = this.awayFinalScore;
        detail.homeFinalScore = this.homeFinalScore;

        // These lists are shared by reference with this instance, not copied, so later edits to
        // one are seen through both.
        detail.goals = this.goals;
        detail.cards = this.cards;
        // The result is copied only when both instances have a selection; the target's other
        // selection fields stay as they were.
        if (detail.hasSelection() && hasSelection()) {
            detail.selection.result = this.selection.result;
        }
    }

    /**
     * The checks run in order, so "45'" is LIVE, "FT" or "ft" is FT, and "" is NOTSTART. A null
     * statusText throws inside the try and, like any other text, ends as OTHER.
     */
    public MatchStatus getMatchStatus() {
        try {
            if (statusText.contains("'")) return MatchStatus.LIVE;
            if (statusText.equalsIgnoreCase("ft")) return MatchStatus.FT;
            if (statusText.equalsIgnoreCase("")) return MatchStatus.NOTSTART;
        } catch (Exception ex) {
            // Do nothing
        }
        return MatchStatus.OTHER;
    }

    /**
     * True when both final scores parse as integers. Otherwise a LIVE match counts as 0-0: both
     * final scores are overwritten with "0" on this object, so later calls also see valid scores.
     */
    public boolean hasValidScore() {
        try {
            Integer.parseInt(homeFinalScore);
            Integer.parseInt(awayFinalScore);
            return true;
        } catch (Exception ex) {
            if (getMatchStatus() == MatchStatus.LIVE) {
                homeFinalScore = awayFinalScore = "0";
                return true;
            }
        }
        return false;
    }

    public boolean hasOdds() {
        return !(odds == null || odds.size() == 0);
    }

    /**
     * Returns the first odds entry whose type matches the selection's type, ignoring case; returns
     * null when there are no odds, no selection or no match.
     */
    public Odds findSelectedOdds() {
        if (odds == null || !hasSelection()) return null;
        for (int i = 0; i < odds.size(); i++) {
            Odds odd = odds.get(i);
            if (selection.type.equalsIgnoreCase(odd.type)) {
                return odd;
            }
        }
        return null;
    }

    public boolean hasSelection() {
        return selection != null;
    }

    public String getHomeName() {
        return toPlainText(homeName);
    }

    public String getAwayName() {
        return toPlainText(awayName);
    }

    /**
     * Blank half-time scores are set to "0" on this object before building text like "2 - 1".
     */
    public String getScoreText() {
        // Validity is judged on the final scores, while the text itself is built from the
        // half-time fields.
        if (!hasValidScore()) return "";
        if (homeHalfTimeScore == null || homeHalfTimeScore.length() == 0) homeHalfTimeScore = "0";
        if (awayHalfTimeScore == null || awayHalfTimeScore.length() == 0) awayHalfTimeScore = "0";
        return homeHalfTimeScore + " - " + awayHalfTimeScore;
    }

    public enum MatchStatus {
        LIVE, NOTSTART, FT, OTHER
    }

    public static class MatchEvent implements Serializable {
        public String minute;
    }

    public enum CardType {
        HOME_RED,
        HOME_YELLOW,
        AWAY_RED,
        AWAY_YELLOW,
        HOME_AWAY_YELLOW,
        HOME_AWAY_RED
    }

    public static class Card extends MatchEvent {
        public String kind;
        public String homePlayer;
        public String awayPlayer;

        public String getHomePlayer() {
            return homePlayer;
        }

        public String getAwayPlayer() {
            return awayPlayer;
        }

        /**
         * Any kind other than "yellowcard" (case-insensitive) counts as red. The side comes from
         * which player names are non-null: both non-null gives HOME_AWAY, only home gives HOME,
         * and anything else gives AWAY, including both null.
         */
        public CardType getCardType() {
            // Appending "" turns a null kind into "null", so the comparison below can't throw;
            // this changes the stored field.
            kind = kind + "";
            if (kind.equalsIgnoreCase("yellowcard")) {
                if (getHomePlayer() != null && getAwayPlayer() != null) {
                    return CardType.HOME_AWAY_YELLOW;
                } else if (getHomePlayer() != null) {
                    return CardType.HOME_YELLOW;
                } else {
                    return CardType.AWAY_YELLOW;
                }
            }
            if (getHomePlayer() != null && getAwayPlayer() != null) {
                return CardType.HOME_AWAY_RED;
            } else if (getHomePlayer() != null) {
                return CardType.HOME_RED;
            } else {
                return CardType.AWAY_RED;
            }
        }
    }

    public static class Goal extends MatchEvent {
        public String player;
        public String assist;
        public int extraMinute;
        public String team;

        /**
         * Package-private and false by default, so abbreviateName returns the name unchanged
         * unless code in this package sets it.
         */
        boolean abbreviate = false;

        /**
         * With abbreviate set and two or more space-separated parts, keeps the first initial and
         * the last part. For example, "Juan Carlos Perez" becomes "J.Perez", and " Perez" (empty
         * first part) becomes "Perez"; a single word stays as it is.
         */
        public String abbreviateName(String name) {
            if (abbreviate) {
                String[] parts = name.split(" ");
                if (parts.length >= 2) {
                    if (parts[0].length() > 0) {
                        name = parts[0].substring(0, 1).toUpperCase() + "." + parts[parts.length - 1];
                    } else {
                        name = parts[parts.length - 1];
                    }
                }
            }
            return name + "";
        }

        public boolean hasAssist() {
            return this.assist != null;
        }

        public boolean hasTeam() {
            return this.team != null;
        }
    }

    public static class Odds implements Serializable {
        public String type;
        public String homeOdds;
        public String awayOdds;
        public String line;
    }

    public static class Selection implements Serializable {
        public enum ResultKind {NOTSET, WIN, LOSE, OTHER}

        public boolean highlighted = false;
        public String type;
        public String text;
        public String value;
        public String side;
        public String result;

        /**
         * For "ou" the title is over when side is "1" and under otherwise, with the line kept. For
         * other types, side "1" gives home with the line kept, and any other side gives away with
         * the line's sign flipped: "-0.5" gives "away (0.5)" and "0.5" gives "away (-0.5)".
         */
        public String formatLine(String over, String under, String home, String away, String line) {
            String title = away;

            if (type.equalsIgnoreCase("ou")) {
                title = side.equalsIgnoreCase("1") ? over : under;
            } else if (side.equalsIgnoreCase("1")) {
                title = home;
            } else if (line.contains("-")) {
                // Flip the sign of the line
                line = line.replace("-", "");
            } else {
                line = "-" + line;
            }

            return title + " (" + line + ")";
        }

        /**
         * Only the exact strings "", "1" and "0" map to NOTSET, WIN and LOSE; null or any other
         * text gives OTHER.
         */
        public ResultKind getResult() {
            if ("".equals(result)) return ResultKind.NOTSET;
            if ("1".equalsIgnoreCase(result)) return ResultKind.WIN;
            if ("0".equalsIgnoreCase(result)) return ResultKind.LOSE;
            return ResultKind.OTHER;
        }

        /**
         * Does nothing for a null view or blank text; otherwise it shows the text with spans added
         * by TextFormatter.applyColorSpans.
         */
        public void displayIn(TextView textView) {
            if (textView == null) return;
            if (TextFormatter.isBlank(text)) return;

            SpannableString str = new SpannableString(text + "");
            textView.setText(TextFormatter.applyColorSpans(Navigator.getApp(), str));
        }
    }
}
