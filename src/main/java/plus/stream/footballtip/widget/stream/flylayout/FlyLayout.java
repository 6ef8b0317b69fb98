/*
 * A FrameLayout that runs floating gift and message rows in horizontal lanes: 70dp lanes for gifts
 * and 45dp lanes for messages. The lanes are counted from the measured height after the first
 * layout and again after setSuspended. Each item takes a random free lane or waits in a FIFO
 * queue. When a row finishes, it gives back its lane and the next queued item starts. A repeated
 * gift from the same user either adds to the count on a shown row or merges into a queued entry.
 * While a premium gift's full-size animation plays, new gifts are queued. setDependencies must be
 * called before items arrive.
 */
package plus.stream.footballtip.widget.stream.flylayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.support.GiftType;
import plus.stream.footballtip.util.Logger;

public class FlyLayout extends FrameLayout {
    private AppCompatImageView flyImage;
    private SpringSystem springSystem;
    private Random random;
    /**
     * Lane counts worked out from the layout height; lanes numbered at or above them are not given
     * back.
     */
    private int flyLaneCount, flyMsgCount;
    /**
     * While set, premium gifts show their rows without the full-size animation.
     */
    private boolean suspended;
    private int layoutHeight;
    private boolean enabled = true;

    public FlyLayout(Context context) {
        super(context);
        setupLanes();
    }

    public FlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLanes();
    }

    public FlyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLanes();
    }

    /**
     * Lane numbers are stored as Integer objects, so removal has to be by value.
     */
    private ArrayList<Integer> freeMessageLanes = new ArrayList<>();
    private ArrayList<Integer> busyMessageLanes = new ArrayList<>();
    private LinkedList<FeedItem> pendingMessages = new LinkedList<>();
    private FlyMessageView.MessageViewListener messageListener = new FlyMessageView.MessageViewListener() {
        @Override
        public void onFinished(FlyMessageView messageView) {
            // The lane, if it still exists, is returned before the next queued message is taken.
            int lane = messageView.getLane();
            // Integer.valueOf selects remove(Object); remove(int) would drop the lane at that
            // index.
            busyMessageLanes.remove(Integer.valueOf(lane));
            // The contains check keeps each lane listed once, and lanes lost when the height
            // shrank are not returned.
            if (lane < flyMsgCount && !freeMessageLanes.contains(lane)) {
                freeMessageLanes.add(lane);
            }
            FeedItem item = pendingMessages.poll();
            if (item != null) {
                enqueue(item);
            }
        }
    };

    /**
     * Synchronized, and dropped while disabled. Example: free lanes [0, 3, 5] and nextInt(3) = 1
     * give lane 3, which moves to the busy list.
     */
    public synchronized void enqueue(FeedItem item) {
        if (!enabled) return;

        if (freeMessageLanes.size() == 0) {
            pendingMessages.add(item);
            return;
        }

        int pos = random.nextInt(freeMessageLanes.size());
        new FlyMessageView(this, springSystem, item, freeMessageLanes.get(pos), messageListener);
        busyMessageLanes.add(freeMessageLanes.remove(pos));
    }

    private ArrayList<FlyGiftView> activeGiftViews = new ArrayList<>();
    private ArrayList<Integer> freeGiftLanes = new ArrayList<>();
    private LinkedList<GiftEntry> pendingGifts = new LinkedList<>();
    private com.facebook.widget.text.span.BetterImageSpan badgeSpan, vipBadgeSpan;
    private OnGiftFinishedListener giftFinishedListener;
    /**
     * True only while the premium frame animation is visible; it holds back every new gift row.
     */
    private boolean giftShowing = false;

    private void playAnimation(int resId) {
        // Starts only while the image is GONE, so a second premium gift does not restart the one
        // already running.
        if (flyImage == null) return;
        if (flyImage.getVisibility() == View.GONE) {
            flyImage.setVisibility(View.VISIBLE);
            flyImage.setImageResource(resId);
            AnimationDrawable frameAnimation = (AnimationDrawable) flyImage.getDrawable();
            frameAnimation.setCallback(flyImage);
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
            giftShowing = true;
        }
    }

    private FlyGiftView.GiftViewListener giftViewListener = new FlyGiftView.GiftViewListener() {
        @Override
        public void onShown(FlyGiftView view) {
            // While suspended no animation starts, so giftShowing stays false and gifts keep
            // flowing.
            if (suspended) return;
            GiftType type = GiftType.fromCode(view.getEntry().getGift().getCode());
            if (type != null && type.premium) {
                playAnimation(type.resId);
            }
        }

        @Override
        public void onFinished(FlyGiftView view) {
            GiftType type = GiftType.fromCode(view.getEntry().getGift().getCode());
            if (type != null && type.premium) {
                hideAnimation();
            }
            recycleGift(view);
        }
    };

    private void recycleGift(FlyGiftView view) {
        // Tells the outside listener first, frees the lane, and then starts at most one queued
        // gift, and only if no premium animation is playing.
        giftFinishedListener.onFinished(view);

        int lane = view.getLane();
        if (lane < flyLaneCount && !freeGiftLanes.contains(lane)) {
            freeGiftLanes.add(lane);
        }
        activeGiftViews.remove(view);
        if (giftShowing) return;

        GiftEntry entry = pendingGifts.poll();
        if (entry != null) {
            try {
                // pos is an index into freeGiftLanes, not a coordinate. If nextInt throws on an
                // empty list, the exception is printed and the polled entry is not queued again.
                int pos = getFlyGiftPositionY();
                FlyGiftView fgv = new FlyGiftView(this, springSystem, badgeSpan, vipBadgeSpan, entry, freeGiftLanes.get(pos), giftViewListener);
                freeGiftLanes.remove(pos);
                activeGiftViews.add(fgv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canShow() {
        return enabled;
    }

    public synchronized void addGift(GiftItem gift, int count, int userId, String username, String avatar, boolean vip, boolean superVip) {
        // While disabled, a row-less FlyGiftView (lane -1, null listener) is built only to pass
        // the entry to the finished listener.
        if (!enabled) {
            GiftEntry entry = new GiftEntry(gift, count, userId, username, avatar, vip, superVip);
            FlyGiftView fgv = new FlyGiftView(this, springSystem, badgeSpan, vipBadgeSpan, entry, -1, null);
            giftFinishedListener.onFinished(fgv);
            return;
        }

        for (int i = 0; i < activeGiftViews.size(); i++) {
            FlyGiftView view = activeGiftViews.get(i);
            // A row matches on the same gift id and user id; merged rows are skipped because
            // addCount rejects them.
            if (view.getEntry().gift.getId() == gift.getId() && view.getEntry().userId == userId && !view.getEntry().merged) {
                view.addCount(count);
                return;
            }
        }

        // With no free lane or with a premium animation playing, the gift is merged into a queued
        // entry or queued as a new one.
        if (freeGiftLanes.size() == 0 || giftShowing) {
            if (mergeIntoPending(gift, count, userId, username)) return;

            GiftEntry entry = new GiftEntry(gift, count, userId, username, avatar, vip, superVip);
            pendingGifts.add(entry);
            return;
        }

        GiftEntry entry = new GiftEntry(gift, count, userId, username, avatar, vip, superVip);
        try {
            int pos = getFlyGiftPositionY();
            FlyGiftView fgv = new FlyGiftView(this, springSystem, badgeSpan, vipBadgeSpan, entry, freeGiftLanes.get(pos), giftViewListener);
            freeGiftLanes.remove(pos);
            activeGiftViews.add(fgv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Folds a repeated gift from the same sender into an entry that is still queued.
    private boolean mergeIntoPending(GiftItem gift, int count, int userId, String username) {
        // The first entry with the same name (ignoring case), an equal gift and the same user id
        // takes the count. Example: amounts [2] plus 3 become [2, 5], and plus 4 then become [2,
        // 5, 9].
        for (int i = 0; i < pendingGifts.size(); i++) {
            GiftEntry ge = pendingGifts.get(i);
            if (ge.userName.equalsIgnoreCase(username) && ge.gift.equals(gift) && ge.userId == userId) {
                ge.merged = true;
                int lastValue = ge.amounts.get(ge.amounts.size() - 1) + count;
                ge.amounts.add(lastValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a random index into the free gift lanes; nextInt throws when the list is empty.
     */
    private int getFlyGiftPositionY() throws Exception {
        return random.nextInt(freeGiftLanes.size());
    }

    private boolean isGiftLaneBusy(int lane) {
        // A lane is busy while any active gift row holds it.
        for (int i = 0; i < activeGiftViews.size(); i++) {
            if (activeGiftViews.get(i).getLane() == lane) return true;
        }
        return false;
    }

    /**
     * Skipped in the layout editor. On API 16 and up the listener removes itself after the first
     * layout. Example: 700 px at density 2 gives 700 / 140 = 5 gift lanes and 700 / 90 = 7 message
     * lanes.
     */
    private void setupLanes() {
        if (isInEditMode()) return;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                layoutHeight = getMeasuredHeight();

                flyLaneCount = (int) (layoutHeight / AppUtils.dipToPx(getContext(), 70));
                for (int i = 0; i < flyLaneCount; i++) {
                    freeGiftLanes.add(i);
                }
                flyMsgCount = (int) (layoutHeight / AppUtils.dipToPx(getContext(), 45));

                for (int i = 0; i < flyMsgCount; i++) {
                    freeMessageLanes.add(i);
                }

                Logger.log("FlyLayout", layoutHeight + " - " + flyLaneCount + " - " + flyMsgCount);
            }
        });
    }

    private void hideAnimation() {
        // Clearing giftShowing lets queued gifts start at the next recycleGift.
        if (flyImage == null) return;
        flyImage.setVisibility(View.GONE);
        flyImage.setImageResource(0);
        giftShowing = false;
    }

    public void setDependencies(SpringSystem springSystem, Random random, com.facebook.widget.text.span.BetterImageSpan badgeSpan, com.facebook.widget.text.span.BetterImageSpan vipBadgeSpan, OnGiftFinishedListener finishedListener, AppCompatImageView flyImage) {
        // Supplies the springs, the random lane picker, the badge spans, the finished listener and
        // the full-size animation image used by every other method.
        this.springSystem = springSystem;
        this.random = random;
        this.badgeSpan = badgeSpan;
        this.vipBadgeSpan = vipBadgeSpan;
        giftFinishedListener = finishedListener;
        this.flyImage = flyImage;
    }

    /**
     * The height changes with the suspended state, so the lanes are rebuilt after the relayout.
     * Lanes held by views still flying are left out and come back when those views finish.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                layoutHeight = getMeasuredHeight();

                // Busy gift lanes are found from the active rows, and busy message lanes from
                // busyMessageLanes.
                freeGiftLanes.clear();
                flyLaneCount = (int) (layoutHeight / AppUtils.dipToPx(getContext(), 70));
                for (int i = 0; i < flyLaneCount; i++) {
                    if (!isGiftLaneBusy(i)) freeGiftLanes.add(i);
                }

                freeMessageLanes.clear();
                flyMsgCount = (int) (layoutHeight / AppUtils.dipToPx(getContext(), 45));

                for (int i = 0; i < flyMsgCount; i++) {
                    if (!busyMessageLanes.contains(i)) freeMessageLanes.add(i);
                }

                Logger.log("FlyLayout", layoutHeight + " - " + flyLaneCount + " - " + flyMsgCount);
            }
        });
    }

    @Override
    public void clearAnimation() {
        // Removes every child row and empties both queues. Active gift rows are marked so that
        // their fade end skips onFinished, which keeps recycleGift from starting more gifts.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        removeAllViews();

        pendingMessages.clear();
        pendingGifts.clear();

        for (int i = 0; i < activeGiftViews.size(); i++) {
            activeGiftViews.get(i).setSuppressFinish(true);
        }
        activeGiftViews.clear();

        hideAnimation();
    }

    public interface OnGiftFinishedListener {
        void onFinished(FlyGiftView view);
    }

    public void setEnable(boolean enabled) {
        // Disabling also hides any premium animation now playing; later gifts are only passed to
        // the finished listener.
        this.enabled = enabled;
        if (!enabled) {
            hideAnimation();
        }
    }

    /**
     * A queued or shown gift. firstAmount holds the initial count, which becomes amounts[0]. Merged
     * entries build a list of running totals.
     */
    public class GiftEntry {
        private GiftItem gift;
        private int firstAmount;
        private int userId;
        private String userName, avatarUrl;
        private boolean vip, superVip, merged;
        /**
         * Left package-visible so mergeIntoPending can append running totals directly.
         */
        ArrayList<Integer> amounts = new ArrayList<>();

        GiftEntry(GiftItem gift, int firstAmount, int userId, String userName, String avatarUrl, boolean vip, boolean superVip) {
            this.gift = gift;
            this.firstAmount = firstAmount;
            this.userId = userId;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
            this.vip = vip;
            this.superVip = superVip;
            merged = false;

            amounts.add(firstAmount);
        }

        public GiftItem getGift() {
            return gift;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public boolean isVip() {
            return vip;
        }

        public boolean isSuperVip() {
            return superVip;
        }

        public int getFirstAmount() {
            return firstAmount;
        }

        public boolean isMerged() {
            return merged;
        }

        public ArrayList<Integer> getAmounts() {
            return amounts;
        }
    }
}
