package plus.stream.footballtip.widget.predict.model;

import plus.stream.footballtip.feed.TipItem;

/**
 * Uses TipItem's userId for the user id, displayName for the display name and avatarUrl for the avatar.
 */
public class RankedUser extends TipItem {
    public int rank;
    public int totalPoint;
}
