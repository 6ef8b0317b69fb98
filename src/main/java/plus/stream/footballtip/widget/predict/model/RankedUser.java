package plus.stream.footballtip.widget.predict.model;

import plus.stream.footballtip.feed.TipItem;

/**
 * Uses TipItem's title for the user id, info for the display name and extra for the avatar.
 */
public class RankedUser extends TipItem {
    public int rank;
    public int totalPoint;
}
