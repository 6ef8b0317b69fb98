/*
 * Shows chat and gift messages as single lines that slide right to left across the view, one after
 * another. addMessage either hands a message straight to showMessage or queues it in
 * pendingMessages, depending on the ready flag. showMessage inflates a row, builds its styled text
 * from the message kind and starts a ten-second linear slide. The slide clears ready when it
 * starts. Once the row's right edge is 30 dp clear of the view's right edge, it sets ready again
 * and feeds the next queued message back through addMessage. Rows remove themselves when their
 * slide ends, so several can be on screen at once.
 */
package plus.stream.footballtip.widget.stream.flylayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import java.util.LinkedList;

import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;

public class BarrageView extends FrameLayout {

    /**
     * Color for the sender name; messageColor tints only the message and gift text of kinds 2 and
     * 3.
     */
    private int nameColor;
    private int messageColor;

    /**
     * True when a new row may start at once; false from the start of a row's slide until that row
     * has cleared the spacing gap. addMessage reads it to choose between showing and queueing.
     */
    private boolean ready;
    /**
     * When false, addMessage drops messages without queueing them; messages already in
     * pendingMessages stay there.
     */
    private boolean enabled;
    private Context context;

    /**
     * Image spans laid over the first character of VIP and super-VIP lines; either may be null,
     * and then that line falls back to the plain name format.
     */
    private com.facebook.widget.text.span.BetterImageSpan badgeIcon;
    private com.facebook.widget.text.span.BetterImageSpan vipBadgeIcon;

    /**
     * First-in, first-out store of messages that arrived while ready was false; the slide's update
     * listener takes them out one at a time.
     */
    private LinkedList<FeedItem> pendingMessages = new LinkedList<>();

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor starts with ready true so the first message is shown at once.
        enabled = true;
        ready = true;
        init(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        ready = true;
        init(context);
    }

    public BarrageView(Context context) {
        super(context);
        enabled = true;
        ready = true;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        nameColor = ContextCompat.getColor(context, R.color.grayColor);
        messageColor = Color.parseColor("#02DBCA");
    }

    /**
     * Builds and launches one row. It relies on a measured width, since getWidth() sets both ends
     * of the slide. Kinds 0 and 1 are chat text, 2 an image message and 3 a gift. Any other kind,
     * or a gift without an image, still gets an inflated row with no text set, which slides and is
     * removed like the rest.
     */
    private void showMessage(FeedItem message) {
        // Messages without a sender name are dropped and never animated.
        if (message.getSenderName() == null) return;

        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_fly_message_barrage_view, this, false);
        addView(itemView);

        TextView tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);

        switch (message.getKind()) {
            case 0:
            case 1:
            {
                SpannableStringBuilder spannableStringBuilder;
                // Super-VIP is checked first, so a message flagged as both gets only the super-VIP
                // badge.
                if (message.isSuperVip() && vipBadgeIcon != null) {
                    // The first of the two leading spaces is covered by the badge image. The name
                    // color spans from index 1 through ": ". With sender name "Ann", "  Ann: hi"
                    // gets the badge at [0,1) and the name color at [1,7).
                    spannableStringBuilder = new SpannableStringBuilder("  " + message.getSenderName() + ": " + message.getText());
                    spannableStringBuilder.setSpan(vipBadgeIcon,
                            0, 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(nameColor),
                            1, message.getSenderName().length() + 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (message.isVip() && badgeIcon != null) {
                    spannableStringBuilder = new SpannableStringBuilder("  " + message.getSenderName() + ": " + message.getText());
                    spannableStringBuilder.setSpan(badgeIcon,
                            0, 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(nameColor),
                            1, message.getSenderName().length() + 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder = new SpannableStringBuilder(message.getSenderName() + ": " + message.getText());
                    // No badge, so the name color starts at 0 and covers the sender name plus
                    // ": ". With sender name "Ann", that is [0,5).
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(nameColor),
                            0, message.getSenderName().length() + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvMessage.setText(spannableStringBuilder);
                break;
            }
            case 2:
            {
                CachedImageSpan cachedImageSpan = new CachedImageSpan(context, message.getImage());
                // The text before ':' is replaced by the sender name, giving name + ": Sent [2]".
                // With "Ann", "Ann: Sent [2]" (length 13) gets the name color on "Ann:", the
                // message color on "Sent " [5,10) and the image on "[2]" [10,13).
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder("[1]: Sent [2]");
                // indexOf(":") in the template is 3, so only "[1]" is swapped for the name, and ":
                // Sent [2]" keeps offsets that follow from the name length.
                stringBuilder.replace(0,
                        "[1]: Sent [2]".indexOf(":"),
                        message.getSenderName());//insert sender name
                stringBuilder.setSpan(new ForegroundColorSpan(nameColor),
                        0, message.getSenderName().length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(messageColor),
                        message.getSenderName().length() + 1 + 1,
                        stringBuilder.length() - 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(cachedImageSpan,
                        stringBuilder.length() - 3,
                        stringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMessage.setText(stringBuilder);
                break;
            }
            case 3:
            {
                if (message.getImage() != null) {
                    CachedImageSpan cachedImageSpan = new CachedImageSpan(context, message.getImage());
                    String contentMessage = message.getCaption() + " " + message.getGiftName() + " ";
                    // With sender name length L and content length C, "[Gift]" begins at L+2+C and
                    // its 6 characters are replaced by the image. The last span colors "X" plus the
                    // count digits, for example "X5".
                    SpannableStringBuilder giftSpan = new SpannableStringBuilder(message.getSenderName() + ": " + contentMessage + "[Gift] X" + message.getCount());
                    giftSpan.setSpan(new ForegroundColorSpan(nameColor),
                            0, message.getSenderName().length() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    giftSpan.setSpan(new ForegroundColorSpan(messageColor),
                            message.getSenderName().length() + 1,
                            message.getSenderName().length() + 2 + contentMessage.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    giftSpan.setSpan(cachedImageSpan,
                            message.getSenderName().length() + 2 + contentMessage.length(),
                            message.getSenderName().length() + 2 + contentMessage.length() + 6,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Starts one character before the count digits: with count 12 on a string of
                    // length 20 the span is [17,20), covering "X12".
                    giftSpan.setSpan(new ForegroundColorSpan(messageColor),
                            giftSpan.length() - String.valueOf(message.getCount()).length() - 1,
                            giftSpan.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tvMessage.setText(giftSpan);
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Slides from one view width right of the left edge to one width past it, 2 × width pixels
        // in 10000 ms, so speed grows with the view width: at width 1080 the row moves about 216
        // px per second.
        final ValueAnimator translation = ObjectAnimator.ofFloat(itemView, View.TRANSLATION_X, new float[] {getWidth(), -getWidth()});
        translation.setDuration(10000);
        translation.setInterpolator(new LinearInterpolator());
        translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Keeps the hand-off to the next message to once per row.
            private boolean dispatched = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Start the next queued message once this one has moved far enough left
                if (!dispatched && (value + itemView.getWidth()) < getWidth() - AppUtils.dpToPixels(30)) {
                    // With a 1080 px view and a 400 px row this fires once the translation falls
                    // below 680 px minus 30 dp; removing the update listeners then stops further
                    // checks for this row.
                    dispatched = true;
                    translation.removeAllUpdateListeners();
                    // ready is set before polling so the addMessage call below shows the queued
                    // message at once instead of queueing it again.
                    ready = true;
                    FeedItem message = pendingMessages.poll();
                    if (message != null) {
                        addMessage(message);
                    }
                }
            }
        });
        translation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared when the slide starts, so messages added while this row is still near
                // the right edge are queued behind it.
                ready = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each row removes only itself; other rows still sliding are untouched.
                removeView(itemView);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // Places the row off the right edge before the start, matching the animation's first
        // value.
        itemView.setX(getWidth());
        itemView.setY(getHeight() / 2 - itemView.getHeight() / 2);
        translation.start();
    }

    /**
     * Must be set before messages arrive for VIP lines to get badges; rows already built keep the
     * text they had.
     */
    public void setBadgeIcons(com.facebook.widget.text.span.BetterImageSpan badgeIcon, com.facebook.widget.text.span.BetterImageSpan vipBadgeIcon) {
        this.badgeIcon = badgeIcon;
        this.vipBadgeIcon = vipBadgeIcon;
    }

    /**
     * Entry point for new messages: it shows the message at once when no row holds the slot,
     * otherwise it appends it to the queue, so queued messages keep their order of arrival.
     */
    synchronized public void addMessage(FeedItem message) {
        if (!enabled) return;
        if (!ready) {
            pendingMessages.add(message);
        } else {
            showMessage(message);
        }
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }
}
