/*
 * Draws a row of reaction icons over a background and lets the user pick one by sliding a finger
 * along it. setupPopup sizes the layout from the parent width. It then builds a spring chain that
 * moves every item up from below, plus a separate popup spring whose value sets the opacity of the
 * background and the items. show() moves the chain's control spring to start the entrance and
 * records the view's screen position. Touch events map the finger's x to an item, and
 * updateSelection widens that item and narrows the rest; lifting the finger reports the chosen
 * type and hide() fades the popup out before onDismiss.
 */
package plus.stream.footballtip.widget.reaction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;

import plus.stream.footballtip.support.AppUtils;

/**
 * Display a series of emotions for users to choose.
 */
public class ReactionPopup2 extends View {
    /**
     * Outer margin in pixels: the background is inset by this on each side, and the first item
     * starts at twice this from the left.
     */
    private int gap = AppUtils.dpToPixels(5);
    private ArrayList<Reaction> emotions;
    private Spring popupSpring;
    private SpringChain chainSpring;
    private ReactionItem[] items;

    private ReactionShadow background;
    private ReactionListener listener;

    private int emotionSize;
    private int bgNormalHeight;
    private int selectedSize;
    private int popupHeight;
    private int emotionGap;
    private int spacing;
    /**
     * Stays false until the first chain spring comes to rest, so onTouchEvent ignores touches
     * while the items are still moving in.
     */
    private boolean touchEnabled = false;
    private SimpleSpringListener invalidateListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            invalidate();
        }
    };
    private SpringSystem springSystem = SpringSystem.create();
    /**
     * Index of the item under the finger, or -1 for none. lastSelectedIndex lets updateSelection
     * skip work while the finger stays on the same item.
     */
    private int selectedIndex = -1;
    private int lastSelectedIndex = selectedIndex;
    /**
     * Screen position of this view, filled after show() so that a raw touch x can be turned into
     * an x within the view.
     */
    private int[] screenLocation = {0, 0};

    /**
     * Listener for selecting reaction item
     */
    public interface ReactionListener {
        void onSelected(int emotionId);

        void onDismiss();
    }

    public ReactionPopup2(Context context, int parentWidth, ArrayList<Reaction> emotions) {
        super(context);
        this.emotions = emotions;

        setupPopup(parentWidth);
    }

    private void setupPopup(int parentWidth) {
        items = new ReactionItem[emotions.size()];

        // Starts hidden; show() makes it visible.
        setVisibility(INVISIBLE);

        computeSizes(parentWidth);

        // setup springs
        chainSpring = SpringChain.create(
                100,
                10,
                150,
                10
        );

        // The background spans the full width minus gap on each side and is centred vertically at
        // the normal row height.
        background = new ReactionShadow(this,
                new RectF(gap, popupHeight / 2 - bgNormalHeight / 2,
                        parentWidth - gap, popupHeight / 2 + bgNormalHeight / 2), springSystem);
        setLayerType(LAYER_TYPE_SOFTWARE, background.getPaint());

        // Items begin low: their bottom sits 2.5 sizes below the middle. show() moves it to half a
        // size below, which centres each item on the middle line.
        float emotionTop = popupHeight / 2 + emotionSize * 2.5f;
        // The first spring added is the control spring (index 0) and its rest event unlocks touch.
        // Each item spring follows the one before it, and the last spring only redraws the view.
        chainSpring.addSpring(new SimpleSpringListener() {
            @Override
            public void onSpringAtRest(Spring spring) {
                touchEnabled = true;
            }
        });
        for (int i = 0; i < emotions.size(); i++) {
            RectF rect = new RectF();
            rect.left = gap * 2 + emotionSize * i;
            rect.right = rect.left + emotionSize;
            rect.bottom = emotionTop;
            rect.top = rect.bottom - emotionSize;

            items[i] = new ReactionItem(this, emotions.get(i), rect, springSystem);
            chainSpring.addSpring(items[i].getPositionListener());
        }
        chainSpring.addSpring(invalidateListener);
        chainSpring.setControlSpringIndex(0);
        // Every spring is parked at the low position without animating, so nothing moves until
        // show() changes the control spring.
        for (Spring spring : chainSpring.getAllSprings()) {
            spring.setCurrentValue((double) emotionTop).setEndValue((double) emotionTop).setAtRest();
        }

        popupSpring = springSystem.createSpring();
        popupSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(400.0, 20.0));
        popupSpring.addListener(invalidateListener);
        popupSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                int alpha;
                // Values under 0.1 count as fully clear and values over 0.9 as fully opaque. In
                // between, alpha scales linearly, so 0.5 gives 127.
                if (spring.getCurrentValue() < 0.1f) {
                    alpha = 0;
                } else if (spring.getCurrentValue() > 0.9f) {
                    alpha = 255;
                } else {
                    alpha = ((int) (spring.getCurrentValue() * 255));
                }
                background.setAlpha(alpha);
                for (ReactionItem item : items) {
                    item.setAlpha(alpha);
                }
            }
        });
        // Rests at 1, so the popup is opaque while it slides in; hide() drives it to 0.
        popupSpring.setCurrentValue(1.0).setEndValue(1.0).setAtRest();
    }

    /**
     * Only x is tested; the finger's height does not matter.
     */
    private boolean isInside(RectF rect, float x) {
        return x >= rect.left && x < rect.right;
    }

    /**
     * Gives the selected item double width and narrows the others so the row keeps its total
     * width. With the computeSizes example, selecting index 2 puts items 0 and 1 at 20 and 148
     * with width 128, and item 2 at 276 with width 320. Items 3 to 5 then sit at 596, 724 and 852,
     * and the row ends at 980.
     */
    private void updateSelection() {
        if (lastSelectedIndex == selectedIndex) return;

        lastSelectedIndex = selectedIndex;
        background.setSizeTarget(spacing);

        for (int i = 0; i < selectedIndex; i++) {
            items[i].setTargets(gap * 2 + emotionGap * i, emotionGap);
        }
        int left = gap * 2 + (selectedIndex) * emotionGap;
        items[selectedIndex].setTargets(left, selectedSize);
        left += selectedSize;

        for (int i = selectedIndex + 1; i < items.length; i++) {
            items[i].setTargets(left + (i - selectedIndex - 1) * emotionGap,
                    emotionGap);
        }
    }

    /**
     * Needs at least two emotions, since emotionGap divides by the count minus one. Example with
     * parentWidth 1000, gap 10 px and six emotions: usableWidth is 960, emotionSize 160 and
     * selectedSize 320. emotionGap is (960 - 320) / 5 = 128, so five narrow items and one wide
     * item fill 960 exactly.
     */
    private void computeSizes(int parentWidth) {
        int usableWidth = parentWidth - gap * 4;

        this.emotionSize = usableWidth / emotions.size();

        this.selectedSize = emotionSize * 2;
        this.emotionGap = (usableWidth - selectedSize) / (emotions.size() - 1);
        this.bgNormalHeight = this.emotionSize;
        this.spacing = emotionGap;

        this.popupHeight = bgNormalHeight + AppUtils.dpToPixels(100) * 2;
    }

    /**
     * Also clears lastSelectedIndex, so moving back onto the same item after leaving the row
     * animates it again.
     */
    private void resetSelection() {
        selectedIndex = -1;
        lastSelectedIndex = -1;

        background.setSizeTarget(bgNormalHeight);

        for (int i = 0; i < items.length; i++) {
            items[i].setTargets(gap * 2 + emotionSize * i, emotionSize);
        }
    }


    /**
     * popupSpring heads to 0, which fades everything out, and the listener's onDismiss runs once
     * that spring comes to rest.
     */
    public void hide() {
        setLayerType(LAYER_TYPE_NONE, null);
        popupSpring.setEndValue(0.0).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringAtRest(Spring spring) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void show(ReactionListener listener) {
        this.listener = listener;
        setVisibility(VISIBLE);

        chainSpring.getControlSpring().setEndValue((double) (popupHeight / 2 + emotionSize / 2));
        // The screen location is read later from the view's message queue instead of immediately.
        post(new Runnable() {
            @Override
            public void run() {
                getLocationOnScreen(screenLocation);
            }
        });
    }


    public int getBgNormalHeight() {
        return bgNormalHeight;
    }

    public int getEmotionNormalSize() {
        return emotionSize;
    }

    public int getGAP() {
        return gap;
    }

    SimpleSpringListener getInvalidateSpringListener() {
        return invalidateListener;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        background.drawShadow(canvas);
        for (ReactionItem item : items) {
            item.drawItem(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Raw x minus the view's screen x gives an x in view coordinates, the same space
                // as the item bounds.
                float x = event.getRawX() - screenLocation[0];
                for (int i = 0; i < items.length; i++) {
                    if (isInside(items[i].getBounds(), x)) {
                        selectedIndex = i;
                        updateSelection();
                        return true;
                    }
                }
                // When the finger is outside every item, all items return to equal size.
                resetSelection();
                return true;
            case MotionEvent.ACTION_UP:
                // Nothing is reported when no item is selected, but the popup hides either way.
                if (listener != null
                        && selectedIndex >= 0 && selectedIndex < emotions.size()) {
                    listener.onSelected(emotions.get(selectedIndex).getType());
                }
                hide();
                return true;
        }
        return false;
    }
}
