/*
 * Summarizes a comment's reactions as six ReactionCount entries, each pairing a type code (1, 3,
 * 4, 5, 6 or 7) with a count; these are the codes Comment.getReactionLabel maps to Like, Love,
 * Haha, Sad, Wow and Angry. getTopReactions ranks the entries by count and getTotal sums them,
 * both reading the inner class's package-private fields directly.
 */
package plus.stream.footballtip.feed;

import java.util.Arrays;
import java.util.Comparator;

public class ReactionSummary2 {
    private ReactionCount like;
    private ReactionCount love;
    private ReactionCount smile;
    private ReactionCount sad;
    private ReactionCount surprise;
    private ReactionCount angry;

    // The second count is accepted but not used.
    public ReactionSummary2(int like, int reserved, int love, int smile, int sad, int surprise, int angry) {
        this.like = new ReactionCount(1, like);
        this.love = new ReactionCount(3, love);
        this.smile = new ReactionCount(4, smile);
        this.sad = new ReactionCount(5, sad);
        this.surprise = new ReactionCount(6, surprise);
        this.angry = new ReactionCount(7, angry);
    }

    public ReactionCount[] getTopReactions() {
        ReactionCount[] reactions = new ReactionCount[]{like, love, smile, sad, surprise, angry};
        // Arrays.sort on objects is stable, so ties keep the order like, love, smile, sad,
        // surprise, angry; with like 2, love 5, smile 5 and the rest 0, the ranking is love,
        // smile, like.
        Arrays.sort(reactions, new Comparator() {
            public int compareByTotal(ReactionCount left, ReactionCount right) {
                return right.total - left.total;
            }

            @Override
            public int compare(Object o1, Object o2) {
                ReactionCount obj1 = (ReactionCount) o1;
                ReactionCount obj2 = (ReactionCount) o2;

                return compareByTotal(obj1, obj2);
            }
        });

        // Only the three highest entries are returned, and entries with a zero count can still
        // fill those slots.
        return Arrays.copyOfRange(reactions, 0, 3);
    }

    public int getTotal() {
        return like.total + love.total + smile.total + sad.total + surprise.total + angry.total;
    }

    @Override
    public String toString() {
        return "ChemGioLike{" +
                "like=" + like +
                ", love=" + love +
                ", smile=" + smile +
                ", sad=" + sad +
                ", surprise=" + surprise +
                ", angry=" + angry +
                '}';
    }


    /**
     * Non-static inner class whose package-private fields let getTopReactions and getTotal read
     * counts without the getters.
     */
    public class ReactionCount {
        int type;
        int total;

        ReactionCount(int type, int total) {
            this.type = type;
            this.total = total;
        }

        public int getType() {
            return type;
        }

        public int getTotal() {
            return total;
        }

        @Override
        public String toString() {
            return "Like{" +
                    "type=" + type +
                    ", total=" + total +
                    '}';
        }
    }
}
