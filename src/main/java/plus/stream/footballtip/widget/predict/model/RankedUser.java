package plus.stream.footballtip.widget.predict.model;

import plus.stream.footballtip.feed.TipItem;

/**
 * Uses TipItem's userId, displayName and avatarUrl for the ranked user.
 */
public class RankedUser extends TipItem {
    public int rank;
    public int totalPoint;
}
