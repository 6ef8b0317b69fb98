/*
 * Builds the wheel panel from the lucky_main layout, registers itself with the service as a string
 * listener and sends an init request. Server packets reach onString, which drops non-wheel
 * messages and routes the rest by id to WheelParser; the parser calls back onParsed with typed
 * arrays. onParsed refills the item list shared with PielView, sets its rounds and duration,
 * starts spins and updates the round counter. When PielView stops rotating, onRotateEnd toasts the
 * pending code. Clicks send spin requests, guarded by a spinning check, a two-second lock and a
 * local coin check, or close and share the panel.
 */
package plus.stream.footballtip.widget.luckywheel.views;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.c.StringCallback;
import plus.stream.footballtip.widget.luckywheel.item.WheelItem;
import plus.stream.footballtip.widget.luckywheel.message.WheelParser;
import plus.stream.footballtip.widget.luckywheel.message.WheelRequests;
import plus.stream.footballtip.widget.luckywheel.message.WheelShare;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Wheel panel. It asks the server for wheel data and sends spin requests, then turns the replies
 * from onParsed into PielView spins, counters and toasts.
 */
public class LuckyWheelView extends RelativeLayout implements View.OnClickListener, StringCallback,
        EventLogger, PielView.PieRotateListener {

    private PielView pieView;
    LayoutInflater inflater;

    public interface CloseListener {
        void onClose();
    }

    FootballTipService service;
    private CloseListener closeListener;
    private ViewGroup toastPanel;
    private User wallet;
    private AppCompatImageView fullRoundBg, miniRoundBg;
    private AppCompatImageView goldIcon;
    private TextView roundText;
    /**
     * spinCount is the spin count the server last reported; when it is 0, coinCost is shown and
     * checked against the wallet instead. rounds is passed to PielView as the number of full
     * turns.
     */
    private int spinCount, coinCost, rounds;
    /**
     * Held in seconds and multiplied by 1000 before PielView.setTime, which uses milliseconds as
     * the animation duration.
     */
    private long timeSeconds;
    private String shareText;
    private final String successMessage = "You successfully bought one  turn of revolution";
    private List<WheelItem> items = new ArrayList<>();
    /**
     * Set when a spin request is sent and cleared by the spin response or after 2 seconds,
     * whichever comes first.
     */
    private boolean spinLocked = false;
    /**
     * Fourth element of a successful spin response. It is toasted when the rotation ends and
     * passed to the not-enough-coin dialog on code -2. While it is still empty, showToast ignores
     * it.
     */
    private String pendingCode = "";


    public LuckyWheelView(FootballTipService context, User wallet) {
        super(context);
        this.service = context;
        this.wallet = wallet;
        initView();
    }

    /**
     * Adds the toast layout to toastPanel, centers it and removes it after 3500 ms. A null or
     * empty message shows nothing.
     */
    private void showToast(String message) {
        if (toastPanel == null || message == null || message.length() == 0)
            return;

        if (null == inflater)
            inflater = LayoutInflater.from(getContext());
        // Inflating against this RelativeLayout without attaching gives RelativeLayout layout
        // params, which the cast below relies on.
        final View toast = inflater.inflate(R.layout.toast, this, false);
        ((TextView) toast.findViewById(R.id.text)).setText(message);
        toastPanel.addView(toast);

        if (toast.getLayoutParams() != null) {
            RelativeLayout.LayoutParams params = (LayoutParams) toast.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            toast.setLayoutParams(params);
        }

        // Each toast removes only itself, so several toasts can overlap for a while.
        toast.postDelayed(new Runnable() {
            @Override
            public void run() {
                toastPanel.removeView(toast);
            }
        }, 3500);
    }

    /**
     * Chooses one of two states. With no spins left, it shows the coin cost with the full
     * background and the gold icon; otherwise it shows the spin count with the mini background.
     */
    private void updateRoundText() {
        if (roundText == null || miniRoundBg == null || fullRoundBg == null)
            return;

        if (spinCount == 0) {
            roundText.setText(TextFormatter.formatInt(coinCost) + "");
            fullRoundBg.setVisibility(View.VISIBLE);
            miniRoundBg.setVisibility(View.GONE);
            goldIcon.setVisibility(View.VISIBLE);
        } else {
            roundText.setText(spinCount + "");
            fullRoundBg.setVisibility(View.GONE);
            miniRoundBg.setVisibility(View.VISIBLE);
            goldIcon.setVisibility(View.GONE);
        }
    }

    private void setRound(int rounds) {
        if (pieView == null)
            return;
        pieView.setRound(rounds);
    }

    private void setTime(long mils) {
        if (pieView == null) return;
        pieView.setTime(mils);
    }

    void initView() {
        // Registering before sendInit below means a listener is in place when the init reply
        // comes.
        if (service != null)
            service.addListener(this);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lucky_main, this, true);

        view.findViewById(R.id.imgClose).setOnClickListener(this);
        view.findViewById(R.id.imgShare).setOnClickListener(this);

        fullRoundBg = (AppCompatImageView) view.findViewById(R.id.imgBgSpinRoundFull);
        miniRoundBg = (AppCompatImageView) view.findViewById(R.id.imgBgSpinRoundMini);
        goldIcon = (AppCompatImageView) view.findViewById(R.id.imgIcGold);
        roundText = (TextView) view.findViewById(R.id.tvSpinRound);

        pieView = (PielView) view.findViewById(R.id.pieView);
        toastPanel = (ViewGroup) view.findViewById(R.id.panelToast);

        pieView.setPieRotateListener(this);
        pieView.setDrawArc(false);
        pieView.setPieBackgroundColor(Color.WHITE);
        // pieView holds this same list, so the clear/addAll in onParsed change what it
        // draws.
        pieView.setData(items);

        view.findViewById(R.id.panelBtnRotation).setOnClickListener(this);

        // The reply arrives later through onString and then onParsed.
        WheelRequests.sendInit();

        // Update Wheel View
        final View wheel = view.findViewById(R.id.panelWheel);
        // Sizes the wheel panel to a square, screen width on each side. Only newly created params
        // get the centering rule; existing params keep the rules they have.
        RelativeLayout.LayoutParams params;
        if (wheel.getLayoutParams() != null) {
            params = (RelativeLayout.LayoutParams) wheel.getLayoutParams();
            params.width = AppUtils.screenWidth;
            params.height = AppUtils.screenWidth;
        } else {
            params = new RelativeLayout.LayoutParams(AppUtils.screenWidth, AppUtils.screenWidth);
            params.addRule(CENTER_IN_PARENT);
        }
        wheel.setLayoutParams(params);

        invalidate();
    }

    /**
     * PielView ignores this call while a spin is still animating.
     */
    public void spinWheel(int index) {
        pieView.spinToIndex(index);
    }

    @Override
    public void onString(String packet) {
        // Packets that are not wheel messages, or whose id matches no case below, change nothing.
        if (!WheelShare.isWheelMessage(packet))
            return;

        switch (WheelParser.parseId(packet)) {
            case "vongquay_init_response":
                WheelParser.parseInit(packet, this);
                break;

            case "vongquay_spin_response":
                // Clearing the lock as soon as the reply arrives allows another click before the
                // 2-second timer runs out.
                spinLocked = false;
                WheelParser.parseSpin(packet, this);
                break;

            case "vongquay_getFreeSpin_response":
                WheelParser.parseFreeSpin(packet, this);
                break;

            case "newbalance":
                try {
                    // A missing balance becomes "0". A packet that fails to parse is printed and
                    // leaves the wallet unchanged.
                    String newBalance = new JSONObject(packet).optString("balance", "0");
                    if (wallet != null)
                        wallet.setThoc(newBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "vongquay_addFreeSpin_response":
                WheelParser.parseFreeSpinMessage(packet, this);
                break;
        }
    }

    /*
     * Handle messages from service
     */
    @Override
    public void onParsed(String key, Object[] data) {
        // Each case also checks the array length its parser produces. An array of another length
        // is ignored.
        if (null == data || data.length == 0)
            return;

        switch (key) {
            case "vongquay_init_response":
                // Six elements: item collection, rounds, duration in seconds, spin count, coin
                // cost and share text. The list is refilled in place so pieView keeps the same
                // reference.
                if (data.length == 6) {
                    items.clear();
                    items.addAll((Collection<? extends WheelItem>) data[0]);
                    rounds = (int) data[1];
                    timeSeconds = (int) data[2];
                    spinCount = (int) data[3];
                    coinCost = (Integer) data[4];
                    shareText = data[5] + "";

                    if (pieView != null) {
                        // The list is shared either way, so this only controls whether a redraw is
                        // requested now. During a spin, the new items appear at the next redraw.
                        if (!isWheelSpinning())
                            pieView.setData(items);
                        setRound(rounds);
                        setTime(timeSeconds * 1000);
                        updateRoundText();
                    }
                }
                break;

            case "vongquay_spin_response":
                // Five elements: result code, item id, spin count, pending code and payment type.
                if (data.length != 5)
                    return;

                int code = (int) data[0];
                if (code == 0) {
                    // When several items match, the last one wins. When none matches, index stays
                    // 0 and the wheel lands on the first slice. data[1] is compared through its
                    // string form.
                    int index = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).itemId == Integer.parseInt(data[1] + "")) {
                            index = i;
                        }
                    }
                    spinWheel(index);

                    // A rise of exactly one leaves the counter for onRotateEnd to refresh; any
                    // other change shows at once. For example, old 2 and new 3 waits for the
                    // rotation to end, while old 3 and new 2 updates now.
                    final int oldCount = spinCount;
                    spinCount = (int) data[2];
                    if (spinCount != oldCount + 1)
                        updateRoundText();

                    pendingCode = data[3] + "";

                    // The purchase toast appears only when the payment type is "pay", in any case.
                    if ("pay".equalsIgnoreCase("" + data[4]))
                        showToast(successMessage);
                } else if (code == -2) {
                    // pendingCode still holds the value from the previous successful spin, or is
                    // empty. Codes other than 0 and -2 do nothing.
                    DialogHelper.showNotEnoughCoinDialog(true, pendingCode);
                }
                break;

            case "vongquay_getFreeSpin_response":
                // The length is not checked here beyond the non-empty check above. A first element
                // that is not an Integer leaves the count unchanged.
                if (data[0] instanceof Integer)
                    spinCount = (Integer) data[0];
                else return;
                updateRoundText();
                break;

            case "vongquay_addFreeSpin_response":
                if (data.length != 2) return;
                spinCount = (int) data[0];
                updateRoundText();
                String message = "" + data[1];
                showToast(message);
                break;
        }

    }

    @Override
    public void onRotateEnd(int pos) {
        // pendingCode is assigned right after spinWheel starts the animation, so by the time the
        // rotation ends it holds this spin's code. It is not cleared afterwards.
        showToast(pendingCode);
        updateRoundText();
    }

    public boolean isWheelSpinning() {
        // PielView sets this flag in its animation start callback and clears it in the end
        // callback.
        return pieView.isSpinning;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On release, Back hides the panel through the service and returns false without calling
        // super. Its ACTION_DOWN still goes to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // HIDE
                    service.hideSecondPanel();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.panelBtnRotation:
                // A spin needs no running animation, no pending lock and a wallet.
                if (!isWheelSpinning() && !spinLocked && wallet != null) {
                    // Coins are checked locally before sending, once no free spin is left.
                    if (spinCount == 0 && wallet.getThocValue() < coinCost) {
                        DialogHelper.showNotEnoughCoinDialog(true);
                        return;
                    }
                    WheelRequests.sendSpin();
                    spinLocked = true;
                    // The Handler is created on the click thread and releases the lock after 2000
                    // ms in case no response arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spinLocked = false;
                        }
                    }, 2000L);
                }
                break;
            case R.id.imgClose:
                if (closeListener != null)
                    closeListener.onClose();
                break;
            case R.id.imgShare:
                // shareText comes from the last init response and is null until one has been
                // parsed.
                WheelShare.shareLink(service, Navigator.getCurrentActivity(), shareText);
                break;
        }
    }

    public void setOnBtCloseClick(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible with an empty list sends init again, for example when the earlier init
        // reply never arrived or had the wrong length.
        if (visibility == View.VISIBLE && (items == null || items.size() == 0))
            WheelRequests.sendInit();
    }
}
