/*
 * Shows one chat message row that drifts from right to left across a 45dp lane. The constructor
 * places the row a screen width to the right, fills the avatar and a two-line text of sender and
 * message, and adds it to the parent. One spring drives translationX from that start to minus the
 * screen width. When the spring rests, the row is removed and onFinished is reported, so FlyLayout
 * can free the lane and take the next queued message.
 */
package plus.stream.footballtip.widget.stream.flylayout;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.soccer.gfb.R;

import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

class FlyMessageView {
    private ViewGroup parent;
    private View view;
    private SpringSystem springSystem;
    private int lane;

    interface MessageViewListener {
        void onFinished(FlyMessageView view);
    }

    FlyMessageView(ViewGroup parent, SpringSystem springSystem, FeedItem item, int lane,
                   final MessageViewListener listener) {
        this.parent = parent;
        this.springSystem = springSystem;
        this.lane = lane;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fly_message, parent, false);

        // Lane 3 gives y = 135dp in pixels.
        view.setX(AppUtils.screenWidth);
        view.setY(lane * AppUtils.dipToPx(parent.getContext(), 45));

        Avatar avatar = (Avatar) view.findViewById(R.id.vAvatar);
        // The avatar options are taken from the avatarUrl, vip and superVip fields of the item as
        // they stand.
        avatar.loadImageOptions(item.getAvatarUrl(), item.isVip(), item.isSuperVip());

        animateAcross(listener);

        TextView summary = (TextView) view.findViewById(R.id.tvContent);
        int summaryColor = ContextCompat.getColor(parent.getContext(), R.color.grayColor);
        int linkColor = Color.WHITE;

        // The sender name and text go on two lines. The text is styled by counting back from the
        // end, so its span stays right even if the separator length changes.
        SpannableStringBuilder ss = new SpannableStringBuilder(item.getSenderName()
                + System.getProperty("line.separator") + item.getText());

        // The sender name is gray and 12sp; the message text below it is white.
        ss.setSpan(new ForegroundColorSpan(summaryColor), 0, item.getSenderName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(parent.getContext(), 12)), 0, item.getSenderName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(linkColor), ss.length() - item.getText().length(), ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        summary.setText(ss);

        parent.addView(view);
    }

    private void animateAcross(final MessageViewListener listener) {
        // Very low tension with high friction makes the row drift slowly. It travels two screen
        // widths, from +screenWidth to -screenWidth.
        final Spring spring = springSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(.1f, 300));
        spring.setCurrentValue(view.getX());
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Speeds up once the view has fully left the screen.
                if (spring.getCurrentValue() <= -view.getWidth()) {
                    spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 10));
                }
                view.setTranslationX((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Drops the hardware layer and removes the row before notifying, then destroys
                // this spring.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                parent.removeView(view);
                listener.onFinished(FlyMessageView.this);
                spring.destroy();
            }

            @Override
            public void onSpringActivate(Spring spring) {
                // The hardware layer is built only when the row is hardware accelerated, and it is
                // cleared at rest.
                if (view.isHardwareAccelerated()) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    view.buildLayer();
                }
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        spring.setEndValue(-AppUtils.screenWidth);
    }

    int getLane() {
        return lane;
    }
}
