/*
 * Drives the bottom panel where a viewer picks a gift and a send quantity. A rebound spring slides
 * the panel: value 1 means pushed down by its full height and hidden, and 0 means in place. open
 * and close only change the spring's end value, while the spring listener moves the panel and
 * resets state once it comes to rest. setGifts must run before the pager can show gifts; it builds
 * a GiftPagerAdapter whose selection callback fills selectedGift. A popup list opened from the
 * quantity box picks an index into a fixed list of quantities, and the send button's touch handler
 * swaps pressed backgrounds and closes that popup.
 */
package plus.stream.footballtip.widget.stream.gift;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Map;

import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;
import plus.stream.footballtip.widget.indicators.CircleIndicator;
import plus.stream.footballtip.widget.soccer.views.ContentWrappingViewPager;

public class ChooseGiftPanel implements View.OnClickListener {

    private GiftPagerAdapter pagerAdapter;

    private GiftItem selectedGift;
    private RelativeLayout panel;

    /**
     * Index into quantities, not the quantity itself; 0 selects the first entry, which is 1.
     */
    private int selectedQuantityIndex = 0;

    /**
     * Send button bounds in its parent's coordinates, recorded on ACTION_DOWN so that later moves
     * can be tested against them.
     */
    private Rect sendButtonRect;

    private ContentWrappingViewPager pager;
    private CircleIndicator indicator;

    private ArrayList<GiftItem> gifts;
    private ArrayList<Integer> quantities;

    private AppCompatActivity host;
    private TextView quantityText;
    private AppCompatImageView arrow;

    private PopupWindow popupWindow;
    /**
     * Set only when the arrow rotation ends, not when the popup is shown or dismissed, so it lags
     * the popup by the 200 ms animation.
     */
    private boolean popupShowing = false;

    /**
     * Vertical offset measured on the first show and reused for every later show of the same
     * popup.
     */
    private int popupOffsetY;
    private com.facebook.rebound.Spring spring;
    /**
     * Measured panel height in pixels; 0 means not measured yet, which makes open() measure before
     * animating.
     */
    private float panelHeight;
    private boolean shown;
    /**
     * Handle returned by TipPresenter when the panel comes to rest fully open; close() clears it.
     */
    private MultiShowCaseView hideCallback;


    public ChooseGiftPanel(SpringSystem springSystem, final AppCompatActivity host) {
        this.host = host;
        this.panel = (RelativeLayout) host.findViewById(R.id.rlChooseGift);

        this.spring = springSystem.createSpring();
        this.spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 10));
        // Starting at rest at 1 keeps the panel hidden until open() moves the end value to 0.
        this.spring.setCurrentValue(1).setEndValue(1).addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                // Maps the spring value to an offset: with panelHeight 600, a value of 0.5 moves
                // the panel 300 pixels down, 1 moves it fully out and 0 leaves it in place.
                panel.setTranslationY((float) (spring.getCurrentValue() * panelHeight));
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // Drops the hardware layer added on activation once the motion stops.
                panel.setLayerType(View.LAYER_TYPE_NONE, null);
                // At rest at 1 the panel is fully hidden, so the gift selection and quantity
                // return to their defaults and the panel leaves layout.
                if (spring.getCurrentValue() == 1) {
                    if (pagerAdapter != null) {
                        pagerAdapter.clearSelection();
                    }
                    selectedGift = null;
                    quantityText.setText(String.valueOf(quantities.get(0)));
                    selectedQuantityIndex = 0;
                    panel.setVisibility(View.GONE);
                } else if (spring.getCurrentValue() == 0) {
                    hideCallback = TipPresenter.showLiveGiftTip();
                }
            }

            @Override
            public void onSpringActivate(com.facebook.rebound.Spring spring) {
                // While the spring moves, the panel is drawn from a hardware layer so each frame
                // only changes its translation; this is skipped when the view is not hardware
                // accelerated.
                if (panel.isHardwareAccelerated()) {
                    panel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    panel.buildLayer();
                }
            }

            @Override
            public void onSpringEndStateChange(com.facebook.rebound.Spring spring) {

            }
        });

        this.pager = (ContentWrappingViewPager) host.findViewById(R.id.vpChooseGift);
        // Keeps up to five pages on each side of the current one alive, so gift fragments are not
        // rebuilt while swiping.
        this.pager.setOffscreenPageLimit(5);
        this.indicator = (CircleIndicator) host.findViewById(R.id.circleIndicator);
        this.indicator.setOnClickListener(this);

        host.findViewById(R.id.rlBot).setOnClickListener(this);

        // Fixed choices for the quantity popup, in the order its rows show them;
        // selectedQuantityIndex points into this list.
        this.quantities = new ArrayList<>();
        this.quantities.add(1);
        this.quantities.add(10);
        this.quantities.add(50);
        this.quantities.add(99);
        this.quantities.add(999);

        host.findViewById(R.id.btSendGift).setOnTouchListener((view, motionEvent) -> handleSendTouch(host, view, motionEvent));
        this.quantityText = (TextView) host.findViewById(R.id.tvQuantity);
        this.quantityText.setText(String.valueOf(quantities.get(0)));

        this.arrow = (AppCompatImageView) host.findViewById(R.id.ivDropDown);
        // 180 degrees is the closed-popup position; showQuantityPopup turns the arrow to 360 and
        // dismissPopup turns it back to 180.
        this.arrow.setRotation(180);

        this.selectedQuantityIndex = 0;

        host.findViewById(R.id.rlQuantity).setOnClickListener(this);
    }

    /**
     * Shows the quantity list above anchor unless it is already flagged as showing. The popup is
     * built once and then kept. On the first show its height is unknown, so it is placed off
     * position and invisible, measured after a post, then moved and revealed. Later calls reuse
     * popupOffsetY and position it at once.
     */
    private void showQuantityPopup(View anchor) {

        if (!this.popupShowing) {
            if (this.popupWindow == null) {
                LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupContent = inflater.inflate(R.layout.choose_gift_popup_layout, null);

                this.popupWindow = new PopupWindow(popupContent, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                this.popupWindow.setFocusable(false);
                // Making the popup outside touchable lets the touch interceptor receive
                // ACTION_OUTSIDE, which dismisses the popup.
                this.popupWindow.setOutsideTouchable(true);
                this.popupWindow.setTouchInterceptor((view, motionEvent) -> handlePopupTouch(view, motionEvent));

                RecyclerView quantityList = (RecyclerView) popupContent.findViewById(R.id.rvQuantity);


                quantityList.setLayoutManager(new LinearLayoutManager(anchor.getContext()) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        // An IndexOutOfBoundsException during layout is reported and swallowed
                        // instead of ending the app.
                        try {
                            super.onLayoutChildren(recycler, state);
                        } catch (IndexOutOfBoundsException e) {
                            CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException choosegift layout"));
                        }
                    }
                });

                QuantityAdapter fontAdapter = new QuantityAdapter();
                quantityList.setAdapter(fontAdapter);

                // Hidden until the posted runnable knows its height, so it never appears at the
                // temporary position.
                popupContent.setVisibility(View.INVISIBLE);

                this.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, -500, -500);

                // Place the popup right above the anchor once its height is known
                popupContent.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shifts up by the popup and anchor heights plus a 10 pixel gap; a 300
                        // pixel popup over a 48 pixel anchor gives -358, leaving the popup's
                        // bottom 10 pixels above the anchor's top.
                        popupOffsetY = -popupContent.getHeight() - anchor.getHeight() - 10;
                        popupWindow.update(anchor, 0, popupOffsetY, -1, -1);
                        popupContent.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                this.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, -500, -500);
                this.popupWindow.update(anchor, 0, popupOffsetY, -1, -1);
            }

            // popupShowing becomes true only when this rotation ends.
            this.arrow.animate().rotation(360).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    popupShowing = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }

    }

    private void setSelectedGift(GiftItem giftResponse) {
        this.selectedGift = giftResponse;
    }

    /**
     * Always returns false, so the button's own touch handling and click still run. While the
     * popup is flagged as showing, any touch only dismisses it. ACTION_DOWN records the bounds and
     * applies pressed backgrounds to the button and the quantity box. A move that leaves the
     * recorded bounds, ACTION_UP and ACTION_CANCEL fall through to restore the normal backgrounds,
     * and other actions are ignored.
     */
    private boolean handleSendTouch(AppCompatActivity activity, View view, MotionEvent motionEvent) {
        if (popupShowing) {
            dismissPopup();
            return false;
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.sendButtonRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            ((TextView) activity.findViewById(R.id.btSendGift)).setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.xml_bg_send_gift_press));
            activity.findViewById(R.id.rlQuantity).setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.xml_bg_quantity_gift_press));
            // bringToFront raises the button above its siblings in the parent's drawing order.
            activity.findViewById(R.id.btSendGift).bringToFront();
            return false;
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // A move with no recorded ACTION_DOWN has no bounds to test and is ignored.
            if (sendButtonRect == null)
                return false;
            // Event x and y are relative to the button, so adding its left and top converts them
            // to the parent frame of sendButtonRect. A point inside keeps the pressed look; a
            // point outside falls through and restores the normal backgrounds.
            if (this.sendButtonRect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                return false;
            }
        }
        else if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        }

        ((TextView) activity.findViewById(R.id.btSendGift)).setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.xml_bg_send_gift));
        activity.findViewById(R.id.rlQuantity).setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.xml_bg_quantity_gift));
        return false;
    }

    private boolean handlePopupTouch(View view, MotionEvent motionEvent) {
        // false leaves the popup's normal touch handling in place after the dismiss.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismissPopup();
        }
        return false;
    }

    /**
     * Runs through post from open(). The panel was made INVISIBLE rather than GONE, so it takes
     * part in layout and gets a height. The spring is reset to rest at 1 so the slide starts fully
     * hidden at the new height, then it is targeted at 0.
     */
    private void showPanel() {
        this.panelHeight = this.panel.getHeight();

        this.spring.setCurrentValue(1).setAtRest();
        this.panel.setVisibility(View.VISIBLE);
        this.spring.setEndValue(0);
        this.shown = true;
    }

    public View getPanelView() {
        return host.findViewById(R.id.rlChooseGift);
    }

    /**
     * Linear search over the list given to setGifts, which must have been called first; returns
     * the first match, or null if none matches.
     */
    public GiftItem findGiftById(int id) {
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).getId() == id) {
                return gifts.get(i);
            }
        }
        return null;
    }


    /**
     * Stores gifts for findGiftById and rebuildAdapter, starts a low priority disk prefetch for
     * each image that Fresco reports as not on disk, then builds the pager adapter and binds the
     * indicator to it.
     */
    public void setGifts(ArrayList<GiftItem> gifts, boolean isViewerLandScapeMode) {
        this.gifts = gifts;
        com.facebook.imagepipeline.core.ImagePipeline controller = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
        for (int i = 0; i < gifts.size(); i++) {
            // Captured once per iteration so the asynchronous callback uses this gift's URL.
            GiftItem gift = gifts.get(i);
            // Prefetch the gift image at low priority when it is not in the disk cache yet
            controller.isInDiskCache(Uri.parse(gifts.get(i).getImageUrl())).subscribe(new com.facebook.datasource.BaseDataSubscriber<Boolean>() {

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<Boolean> dataSource) {

                }

                @Override
                protected void onNewResultImpl(com.facebook.datasource.DataSource<Boolean> dataSource) {
                    // Only a finished result is acted on; getResult() holds the cached-on-disk
                    // answer and may be null.
                    if (!dataSource.isFinished())
                        return;

                    // Only an explicit false starts the prefetch; a null result fetches nothing.
                    if (dataSource.getResult() != null && !dataSource.getResult()) {
                        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(gift.getImageUrl()))
                                .setRequestListener(new com.facebook.imagepipeline.listener.BaseRequestListener() {
                                    @Override
                                    public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
                                        Logger.log("Request Image", gift.getImageUrl() + " producer finish with success");
                                    }
                                }).setRequestPriority(com.facebook.imagepipeline.common.Priority.LOW).build();
                        controller.prefetchToDiskCache(request, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                    }
                }

            }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
        }

        pagerAdapter = new GiftPagerAdapter(host.getSupportFragmentManager(), this.host, gifts, isViewerLandScapeMode);
        pager.setAdapter(pagerAdapter);
        // Selecting a gift stores it; a deselect passes null, which clears it.
        pagerAdapter.setListener(giftResponse -> setSelectedGift(giftResponse));

        indicator.setViewPager(this.pager);
    }

    /**
     * Rebuilds the pages for the given orientation from the gifts stored by setGifts, which drops
     * the adapter's current highlight. panelHeight is reset so the next open() measures the panel
     * again.
     */
    public void rebuildAdapter(boolean isInLandscapeMode) {
        this.pagerAdapter = new GiftPagerAdapter(this.host.getSupportFragmentManager(), this.host, this.gifts, isInLandscapeMode);
        this.pager.setAdapter(this.pagerAdapter);
        pagerAdapter.setListener(new GiftPagerAdapter.ChooseGiftListener() {
            @Override
            public void onChooseGift(GiftItem giftResponse) {
                selectedGift = giftResponse;
            }
        });
        this.panelHeight = 0;
    }

    /**
     * With no measured height, the panel is made INVISIBLE and showPanel runs after a post.
     * Otherwise the spring heads to 0 from wherever it is, so reopening during a close reverses
     * the slide.
     */
    public void open() {
        if (this.panelHeight == 0) {
            this.panel.setVisibility(View.INVISIBLE);
            this.panel.post(() -> showPanel());
        } else {
            this.panel.setVisibility(View.VISIBLE);
            this.spring.setEndValue(0);
            this.shown = true;

        }
    }

    /**
     * Removes any shown tip, then heads the spring to 1. Resetting the selection and quantity and
     * hiding the panel wait for onSpringAtRest, while shown turns false at once.
     */
    public void close() {
        if (this.hideCallback != null) {
            hideCallback.clear();
        }
        this.spring.setEndValue(1);
        this.shown = false;
    }

    public boolean isShown() {
        return this.shown;
    }

    /**
     * Index 0 to 4 maps to 1, 10, 50, 99 or 999.
     */
    public int getSelectedQuantity() {
        return this.quantities.get(this.selectedQuantityIndex);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public GiftItem getSelectedGift() {
        return selectedGift;
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    /**
     * Requires a popup already built by showQuantityPopup. The popup closes at once, but
     * popupShowing clears only when the arrow is back at 180.
     */
    public void dismissPopup() {
        this.popupWindow.dismiss();
        this.arrow.animate().rotation(180).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                popupShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * The indicator and rlBot are also given this listener, which makes them clickable, but only
     * rlQuantity opens the popup.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlQuantity) {
            showQuantityPopup(view);
        }
    }

    /**
     * Rows for the quantity popup, read directly from the enclosing panel's quantities and
     * selectedQuantityIndex.
     */
    class QuantityAdapter extends RecyclerView.Adapter<QuantityAdapter.QuantityViewHolder> {

        @Override
        public QuantityAdapter.QuantityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_gift_popup_layout_item, parent, false);
            return new QuantityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuantityAdapter.QuantityViewHolder holder, int position) {

            holder.quantityLabel.setText(String.valueOf(quantities.get(position)));

            // Only the selected row gets the app color background; every other row is reset,
            // because holders are recycled.
            if (selectedQuantityIndex == position) {
                holder.quantityLabel.setColorText(2);
                holder.quantityLabel.setBackgroundColor(ContextCompat.getColor(host, R.color.app_color));
            } else {
                holder.quantityLabel.setColorText(0);
                holder.quantityLabel.setBackgroundColor(0x0);
            }
        }

        @Override
        public int getItemCount() {
            return quantities.size();
        }

        class QuantityViewHolder extends RecyclerView.ViewHolder {
            TextView quantityLabel;


            public QuantityViewHolder(View itemView) {
                super(itemView);
                this.quantityLabel = (TextView) itemView.findViewById(R.id.tv);
                this.quantityLabel.setOnClickListener(view -> onQuantityClick(view));
            }

            /**
             * Uses the holder's current adapter position and skips clicks that arrive while it has
             * none. notifyDataSetChanged rebinds every row so the highlight moves to the new index
             * before the popup closes.
             */
            private void onQuantityClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    quantityText.setText(String.valueOf(quantities.get(getAdapterPosition())));
                    selectedQuantityIndex = getAdapterPosition();

                    notifyDataSetChanged();

                    dismissPopup();
                }
            }
        }

    }

}
