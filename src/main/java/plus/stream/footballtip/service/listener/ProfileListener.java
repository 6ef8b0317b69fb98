package plus.stream.footballtip.service.listener;

import java.util.ArrayList;

import plus.stream.footballtip.feed.TipItem;

/**
 * Replies that ProfileManager parses from the socket; a listener overrides only those it needs.
 */
public interface ProfileListener {

    default void onProfileLoaded(TipItem profile) {
    }

    default void onFollowingLoaded(ArrayList<TipItem> following) {
    }

    default void onFollowersLoaded(ArrayList<TipItem> followers) {
    }

    /**
     * isFollow is true when userId is now followed and false when unfollowed. The other methods'
     * defaults stay no-ops.
     */
    default void onFollowChanged(boolean isFollow, String userId) {
    }
}
