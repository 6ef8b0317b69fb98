/*
 * Plain JUnit checks of the feed models: how a comment pages its replies, how an emotion comment
 * chooses its icon, and how reaction counts are ranked and summed.
 */
package plus.stream.footballtip.feed;

import com.soccer.gfb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedRulesTest {

    /**
     * A comment with the given id and no emotion payload, used as both the parent and its replies.
     */
    private static Comment reply(int id) {
        return new Comment(id, 0, "n", "a", "t", 0, false, false, "time", "nick", null, -1);
    }

    @Test
    public void repliesShowLastOneThenPagesOfEight() {
        Comment comment = reply(1);
        assertNull(comment.getToggleLabel());
        // Adds ten replies with ids 100 to 109.
        for (int i = 0; i < 10; i++) comment.addReply(reply(100 + i));

        // At first only the newest reply, 109, is shown.
        assertEquals(1, comment.getVisibleReplies().size());
        assertEquals(109, comment.getVisibleReplies().get(0).getId());
        assertEquals("Show all comments", comment.getToggleLabel());

        comment.nextPage();
        // One nextPage adds eight replies to the one already shown, 9 in all, from 101 to 109. The
        // label still offers to show all, since 100 is hidden.
        assertEquals(9, comment.getVisibleReplies().size());
        assertEquals(101, comment.getVisibleReplies().get(0).getId());
        assertEquals("Show all comments", comment.getToggleLabel());

        comment.nextPage();
        assertEquals(10, comment.getVisibleReplies().size());
        // The second page would need eight more, but only one is left, so all 10 show and the
        // label switches to hiding.
        assertEquals("Hide all comments", comment.getToggleLabel());

        comment.resetPage();
        assertEquals(1, comment.getVisibleReplies().size());
    }

    @Test
    public void emotionCommentPicksItsIcon() {
        Comment emotion = new Comment(1, 0, "{\"content\":\"emotion3\"}", "t", 0, false, false, "time", "nick", "b", null, -1);
        assertTrue(emotion.isValid());
        // The JSON content "emotion3" selects the third emotion icon.
        assertEquals(R.mipmap.ic_popup_emotion_3, emotion.getIconRes());

        Comment broken = new Comment(2, 0, "not json", "t", 0, false, false, "time", "nick", "b", null, -1);
        assertFalse(broken.isValid());
        // A payload that is not JSON makes the comment invalid with an icon of -1.
        assertEquals(-1, broken.getIconRes());
    }

    @Test
    public void topReactionsAreTheThreeLargest() {
        ReactionSummary2 summary = new ReactionSummary2(5, 100, 9, 0, 7, 1, 2);
        ReactionSummary2.ReactionCount[] top = summary.getTopReactions();
        assertEquals(3, top.length);
        assertEquals(3, top[0].getType());
        assertEquals(5, top[1].getType());
        assertEquals(1, top[2].getType());
        // 24 is the sum of every argument except the 100: 5+9+0+7+1+2.
        assertEquals(24, summary.getTotal());
    }
}
