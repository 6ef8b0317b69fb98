/*
 * Shows one gift notification row in a 70dp lane of the parent. The row starts a screen width to
 * the left, with the avatar, the badged sender name and the gift image or frame animation filled
 * in. After the row is attached it reports onShown and starts three springs: slide brings it to
 * translation 0, scale pulses the count text, and fade removes it. Each new count cancels the
 * pending fade and re-arms a 3-second timer when the pulse settles. Merged entries replay their
 * running totals 500 ms apart. When fade reaches 0 the row is removed, the springs are destroyed
 * and onFinished is called unless suppressed.
 */
package plus.stream.footballtip.widget.stream.flylayout;

import android.text.Spanned;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.support.GiftType;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

public class FlyGiftView {
    private ViewGroup parent;
    private View view;
    private FlyLayout.GiftEntry entry;
    private int lane;
    private Spring slideSpring, scaleSpring, fadeSpring;
    private TextView countView;
    /**
     * Set through setSuppressFinish so that the fade end skips listener.onFinished.
     */
    private boolean suppressFinish = false;
    /**
     * Running total for an unmerged entry, starting at the entry's first amount.
     */
    private int count;
    /**
     * Holds the pending fade-out runnable; clearing it keeps the row on screen while counts keep
     * coming.
     */
    private Handler handler = new Handler();

    FlyGiftView(ViewGroup parent, SpringSystem springSystem, com.facebook.widget.text.span.BetterImageSpan badgeSpan, com.facebook.widget.text.span.BetterImageSpan vipBadgeSpan, FlyLayout.GiftEntry entry, int lane, final GiftViewListener listener) {
        this.parent = parent;
        this.entry = entry;
        count = entry.getFirstAmount();
        this.lane = lane;

        // With a null listener or lane -1 the object only holds the entry and count; no view or
        // springs are created, so start and addCount must not be called on it.
        if (listener == null) return;
        if (lane == -1) return;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fly_gift, parent, false);

        // setX works through translationX, so the slide spring later takes this value toward 0.
        // Lane 2 gives y = 140dp in pixels.
        view.setX(-AppUtils.screenWidth);
        view.setY(lane * AppUtils.dipToPx(parent.getContext(), 70));

        final SimpleDraweeView imageUser = (SimpleDraweeView) view.findViewById(R.id.ivGift);
        final AppCompatImageView imageAnim = (AppCompatImageView) view.findViewById(R.id.ivGiftAnim);
        GiftType type = GiftType.fromCode(entry.getGift().getCode());
        // Types with an animation resource show a frame animation instead of the remote image, and
        // three large types get an 80dp frame.
        if (type != null && type.resId != -1) {
            imageUser.setVisibility(View.INVISIBLE);
            imageAnim.setVisibility(View.VISIBLE);
            if (type == GiftType.sieu_xe || type == GiftType.xe_may || type == GiftType.da_quy) {
                RelativeLayout.LayoutParams newLp = (RelativeLayout.LayoutParams) imageAnim.getLayoutParams();
                newLp.width = AppUtils.dpToPixels(80);
                newLp.height = AppUtils.dpToPixels(80);
                imageAnim.setLayoutParams(newLp);
            }
            imageAnim.setImageResource(type.resId);
            // The cast needs the resource to be an animation-list drawable.
            AnimationDrawable frameAnimation = (AnimationDrawable) imageAnim.getDrawable();
            frameAnimation.setCallback(imageAnim);
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
        } else {
            imageUser.setVisibility(View.VISIBLE);
            imageAnim.setVisibility(View.GONE);
            imageUser.setImageURI(entry.getGift().getImageUrl());
        }

        final TextView textCombo = (TextView) view.findViewById(R.id.tvContent);
        countView = (TextView) view.findViewById(R.id.tvNumber);
        countView.setTextColor(Color.YELLOW);

        TextView userNameView = (TextView) view.findViewById(R.id.tvUname);
        final Avatar avatarView = (Avatar) view.findViewById(R.id.vAvatar);
        avatarView.loadImageOptions(entry.getAvatarUrl(), entry.isVip(), entry.isSuperVip());

        CharSequence smb;
        // Super VIP is checked first, so its badge wins when both flags are set.
        if (entry.isSuperVip()) {
            // The two leading spaces give the badge span a character to replace at index 0.
            smb = new SpannableStringBuilder("  " + entry.getUserName());
            ((Spannable) smb).setSpan(vipBadgeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.setText(smb);
        } else if (entry.isVip()) {
            smb = new SpannableStringBuilder("  " + entry.getUserName());
            ((Spannable) smb).setSpan(badgeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.setText(smb);
        } else {
            smb = entry.getUserName();
            userNameView.setText(smb);
        }

        textCombo.setText(entry.getGift().getContentPrefix() + " " + entry.getGift().getContentSuffix());

        parent.addView(view);

        // onShown and start run from the view's queue after it is attached. The springs created
        // below already exist by then.
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onShown(FlyGiftView.this);
                start(listener);
            }
        });

        slideSpring = springSystem.createSpring();
        slideSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 5));
        slideSpring.setCurrentValue(view.getX());

        scaleSpring = springSystem.createSpring();
        scaleSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(30, 5));

        fadeSpring = springSystem.createSpring();
    }

    public FlyLayout.GiftEntry getEntry() {
        return entry;
    }

    @SuppressLint("SetTextI18n")
    void addCount(int number) {
        // Merged entries show totals from their amounts list, which this count does not track.
        if (entry.isMerged()) {
            throw new IllegalStateException("Wrong Call !");
        }

        handler.removeCallbacksAndMessages(null);
        count += number;

        scaleSpring.setCurrentValue(2.0);
        countView.setText("X" + count);
        scaleSpring.setEndValue(1.0);
    }

    @SuppressLint("SetTextI18n")
    public void start(final GiftViewListener listener) {
        // The hardware layer is dropped again in the fade listener before the row is removed.
        if (view.isHardwareAccelerated()) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.buildLayer();
        }

        slideSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                view.setTranslationX((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Example: amounts [2, 5, 9] show X5 at 500 ms and X9 at 1000 ms. Each step clears
                // the field handler and pulses the scale, and the scale's rest posts the next
                // 3-second fade.
                if (entry.isMerged()) {
                    // Replays the merged totals one after another.
                    ArrayList<Integer> amounts = entry.getAmounts();
                    // A separate local handler, so the field handler's clear inside each step does
                    // not cancel the later replay steps.
                    Handler handler = new Handler();
                    for (int i = 1; i < amounts.size(); i++) {
                        final int j = amounts.get(i);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                FlyGiftView.this.handler.removeCallbacksAndMessages(null);
                                scaleSpring.setCurrentValue(2.0);
                                countView.setText("X" + j);
                                scaleSpring.setEndValue(1.0);
                            }
                        };
                        handler.postDelayed(r, i * 500);
                    }
                } else {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            fadeSpring.setEndValue(0.0);
                            handler.removeCallbacksAndMessages(null);
                        }
                    };
                    handler.postDelayed(r, 3000L);
                }
            }

            @Override
            public void onSpringActivate(Spring spring) {
                // When the slide starts, merged entries show their first amount and others show
                // the running count.
                if (entry.isMerged()) {
                    countView.setText("X" + entry.getAmounts().get(0));
                } else {
                    countView.setText("X" + count);
                }
            }
        });

        scaleSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                countView.setScaleX((float) spring.getCurrentValue());
                countView.setScaleY((float) spring.getCurrentValue());
                countView.invalidate();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSpringAtRest(Spring spring) {
                // Only the end of a pulse, resting exactly at 1.0, arms the fade; each call to
                // addCount cancels the one before.
                if (spring.getCurrentValue() == 1.0) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            fadeSpring.setEndValue(0.0);
                            handler.removeCallbacksAndMessages(null);
                        }
                    };
                    handler.postDelayed(r, 3000L);
                }
            }
        });

        fadeSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                view.setAlpha((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Cleanup happens only at full transparency. The fade spring is destroyed last
                // because this callback runs on it.
                if (spring.getCurrentValue() == 0.0) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                    parent.removeView(view);
                    slideSpring.destroy();
                    scaleSpring.destroy();
                    if (!suppressFinish)
                        listener.onFinished(FlyGiftView.this);
                    fadeSpring.destroy();
                }
            }
        });
        // Setting the slide end value sets it moving; fade starts fully opaque and scale at normal
        // size.
        slideSpring.setEndValue(0.0);
        fadeSpring.setCurrentValue(1.0);
        scaleSpring.setCurrentValue(1.0);
    }

    void setSuppressFinish(boolean suppressFinish) {
        this.suppressFinish = suppressFinish;
    }

    int getLane() {
        return lane;
    }

    /**
     * onShown comes after the row is attached and laid out; onFinished comes after the row is
     * removed, unless suppressed.
     */
    interface GiftViewListener {
        void onShown(FlyGiftView view);

        void onFinished(FlyGiftView view);
    }

    /**
     * For merged entries this stays at the first amount, because the replay does not change it.
     */
    public int getCount() {
        return count;
    }
}
