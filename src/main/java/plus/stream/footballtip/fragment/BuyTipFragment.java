/*
 * Shows the screen where a user buys or views daily football tips (vip, supervip, surewin, a free
 * tip) and subscribes through Google Play Billing, and keeps its buttons in step with the server
 * and the clock. onCreateView runs initViews, which binds views, fetches prices, builds the
 * subscription tabs, starts billing and calls loadTips. loadTips fires tagged HTTP requests whose
 * replies all come back to onResponse, which branches on the tag. The status reply (tag 5) stores
 * per-tip time windows as strings and registers this fragment with TimeSync. onTimeChanged then
 * enables or greys out buttons on each tick and reloads everything after 180 ticks.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.config.BuildFlags;
import com.soccer.gfb.R;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.callback.ApiCallback;
import plus.stream.footballtip.services.TimeSync;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.TipBongDaDialog;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;

/**
 * One object serves as click handler for every button, as the callback for every Request it builds
 * (the tag passed to setTag comes back as the type in onResponse), and as the TimeSync listener
 * that drives the time windows.
 */
public class BuyTipFragment extends android.support.v4.app.Fragment implements View.OnClickListener, Request.ResponseCallback, TimeSync.TimeListener {
    /**
     * Play subscription product ids; the index plus one is the subscription tab number (1 is
     * sub_7, 2 is sub_30, 3 is sub_90_269), used both to pick the product on register and to
     * select the tab of an owned subscription.
     */
    private static final String[] subSkus = new String[]{"sub_7", "sub_30", "sub_90_269"};
    /**
     * The start and end strings of each window are written only by the tag-5 branch of onResponse,
     * after DateUtils.adjustTimezone, and read by onTimeChanged; a null start or end turns off the
     * time check for that tip.
     */
    String freeStart;
    private View rootView;
    private TipFootballFragment host;
    private ViewGroup panelFree1;
    private ViewGroup panelFree2;
    private TextView vipPrice;
    private TextView superVipPrice;
    private TextView sureWinPrice;
    private TextView subRegister;
    private TextView subscribeContent;
    private AppCompatImageView vipIcon;
    private AppCompatImageView superVipIcon;
    private AppCompatImageView sureWinIcon;
    private TipBongDaDialog vipTip;
    private TipBongDaDialog superVipTip;
    private TipBongDaDialog sureWinTip;
    private TipBongDaDialog freeTip;
    private User user;
    private ViewGroup vipButton;
    private ViewGroup superVipButton;
    private ViewGroup sureWinButton;
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Whether a click on each tip button buys (MUA) or views (XEM); initViews sets all three to
     * MUA, and the tag-5 reply or a successful buy moves them to XEM.
     */
    private TipAction vipState;
    private TipAction superVipState;
    private TipAction sureWinState;
    String subEnd;
    /**
     * Per-window latches: inside a window the button is enabled once, on the first tick, and the
     * flag keeps later ticks from posting the same change again; clearSubscriptionTimes resets all
     * of them except subNotified.
     */
    boolean freeNotified;
    boolean superVipNotified;
    boolean sureWinNotified;
    boolean vipNotified;
    boolean subNotified;
    /**
     * Passed to updateButtonState as the current background resource, which skips the redraw when
     * it equals the target.
     */
    int vipBgRes;
    int superVipBgRes;
    int sureWinBgRes;
    int subBgRes;
    TextView subTab1;
    TextView subTab2;
    TextView subTab3;
    ViewGroup bringPanel1;
    ViewGroup bringPanel2;
    ViewGroup bringPanel3;
    TextView subBring1;
    TextView subBring2;
    TextView subBring3;
    String freeEnd;
    String superVipStart;
    String superVipEnd;
    String sureWinStart;
    String sureWinEnd;
    String vipStart;
    String vipEnd;
    String subStart;
    /**
     * Counts onTimeChanged ticks since the last reload; onTimeChanged calls onDayChanged when it
     * reaches 180, and that resets it to 0.
     */
    int refreshCount = 0;
    final int refreshLimit = 180;
    /**
     * While true, a tab click may switch the visible subscription tab; it turns false once a
     * subscription is known, so afterwards only forced showSubTab calls change the tabs.
     */
    private boolean showAllPanels = true;

    /**
     * Handles a JSON message whose "id" is "purchasesSubSuccess" by locking the tabs and
     * requesting the subscription tip (tag 6, so the dialog opens); any other id is ignored and
     * parse errors are only printed.
     */
    public void onPurchaseSuccess(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String id = json.getString("id");
            switch (id) {
                case "purchasesSubSuccess":
                    this.showAllPanels = false;
                    requestSubscribe(true);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NewApi"})
    private void initBilling() {
        // The purchase listener forwards new purchases to the server only when the response code
        // is 0, the Play Billing OK code, and the list is not null.
        this.billingClient = com.android.billingclient.api.BillingClient.newBuilder(getActivity()).setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
                Logger.log("TipBongDa", "onPurchasesUpdated " + responseCode);
                if (responseCode == 0 && purchases != null) {
                    BuyTipFragment.this.reportPurchases(purchases);
                }
            }
        }).build();
        // startConnection is asynchronous; owned subscriptions are queried only in
        // onBillingSetupFinished, once the client is ready.
        this.billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    // Owned subscriptions are sent to the server first, and only then is the
                    // matching tab shown.
                    List<com.android.billingclient.api.Purchase> purchases = BuyTipFragment.this.billingClient.queryPurchases("subs").getPurchasesList();
                    BuyTipFragment.this.reportPurchases(purchases);
                    // Only the first owned purchase is checked. If its sku equals subSkus[i], tab
                    // i+1 is forced on; for example "sub_30" matches at i = 1, so tab 2 is shown
                    // and tab clicks stop working.
                    if (purchases != null && purchases.size() > 0) {
                        for (int i = 0; i < BuyTipFragment.subSkus.length; i++) {
                            String sku = purchases.get(0).getSku();
                            if (BuyTipFragment.subSkus[i].equals(sku)) {
                                BuyTipFragment.this.showAllPanels = false;
                                BuyTipFragment.this.showSubTab(true, i + 1);
                                return;
                            } else if ("sub_50".equals(sku)) {
                                BuyTipFragment.this.showAllPanels = false;
                                BuyTipFragment.this.showSubTab(true, 2);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.log("TipBongDa", "onBillingServiceDisconnected");
            }
        });
        List<String> skuList = new ArrayList<>();
        skuList.addAll(Arrays.asList(subSkus));
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        this.billingClient.querySkuDetailsAsync(params.build(), new com.android.billingclient.api.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
            }
        });
    }

    /**
     * Sends each purchase to the server over the WebSocket as one JSON message holding the user's
     * access token, the sku and the purchase token. It returns false when no user can be found,
     * when a send fails or when building the message throws, and it stops at the first failure. A
     * null or empty list returns true with nothing sent.
     */
    private boolean reportPurchases(List<com.android.billingclient.api.Purchase> purchases) {
        if (this.user == null) {
            // The user from the arguments may be missing, so the app's current user is tried
            // before giving up.
            this.user = Navigator.getCurrentUser();
        }
        if (this.user == null) {
            return false;
        }
        if (purchases != null && purchases.size() > 0) {
            for (int i = 0; i < purchases.size(); i++) {
                com.android.billingclient.api.Purchase p = purchases.get(i);
                Logger.log("TipBongDa", "reportToServer " + p);
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", "subandroid_com.soccer.gfb");
                    json.put("token", this.user.getAccessToken());
                    json.put("productId", p.getSku());
                    json.put("purchasesToken", p.getPurchaseToken());
                    // sendMessage reports false when the socket could not take the message; the
                    // purchases after this one are then not sent.
                    if (!WebSocketManager.getInstance().sendMessage(json.toString())) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    private void updateFreeState(boolean expired) {
    }

    /**
     * The register button reads "view" when the server reports an active subscription and
     * "register" otherwise; onClick compares against this text to decide between buying and
     * viewing.
     */
    private void updateRegisterText(boolean show) {
        if (this.subRegister != null) {
            this.subRegister.setText(getString(show ? R.string.view : R.string.register));
        }
    }

    /**
     * Builds one styled text, price, divider, day, divider, goller, and sets it on both the tab
     * and its expanded panel. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is bold.
     */
    void styleSubTab(TextView subTv, TextView bringTv, int priceColor, String price, String divider, String goller, String day) {
        SpannableString per = new SpannableString(price + divider + day + divider + goller);
        // The price part, from 0 to price.length(), is drawn bold, at 1.4 times the size and in
        // priceColor; with "$4,99" that is characters 0 to 5.
        per.setSpan(new RelativeSizeSpan(1.4f), 0, price.length(), 33);
        per.setSpan(new StyleSpan(1), 0, price.length(), 33);
        per.setSpan(new ForegroundColorSpan(priceColor), 0, price.length(), 33);
        // The day part starts after the price and one divider and is drawn bold and white (-1 is
        // 0xFFFFFFFF). With "$4,99", a one-character divider and "PER DAY", it covers 6 to 13, and
        // the goller text after it keeps the default style.
        per.setSpan(new StyleSpan(1), price.length() + divider.length(), (price.length() + divider.length()) + day.length(), 33);
        per.setSpan(new ForegroundColorSpan(-1), price.length() + divider.length(), (price.length() + divider.length()) + day.length(), 33);
        subTv.setText(per);
        bringTv.setText(per);
    }

    /**
     * The tag depends on has: true sends tag 6, whose reply opens the subscription tip dialog, and
     * false sends tag 7, whose reply only updates the register button. Nothing is sent while user
     * is null.
     */
    void requestSubscribe(boolean has) {
        if (this.user != null) {
            Request request = new Request.RequestBuilder(getActivity(), this).setShowDialog(false).setTag(has ? 6 : 7).build();
            String url = AppUtils.getBuyTipSubUrl(this.user.getAccessToken());
            request.execute(url);
        }
    }

    /**
     * Starts the Play purchase screen for one subscription sku; the outcome arrives in the
     * PurchasesUpdatedListener set up in initBilling.
     */
    private void launchSubscription(String sku) {
        com.android.billingclient.api.BillingFlowParams params = com.android.billingclient.api.BillingFlowParams.newBuilder().setSku(sku).setType("subs").build();
        this.billingClient.launchBillingFlow(getActivity(), params);
    }

    /**
     * Must run before initBilling, because the billing setup callback calls showSubTab, which
     * reads the tab and panel fields bound here.
     */
    void initSubTabs() {
        this.subTab1 = (TextView) this.rootView.findViewById(R.id.tvSub1);
        this.subTab2 = (TextView) this.rootView.findViewById(R.id.tvSub2);
        this.subTab3 = (TextView) this.rootView.findViewById(R.id.tvSub3);
        this.bringPanel1 = (ViewGroup) this.rootView.findViewById(R.id.panelBring1);
        this.bringPanel2 = (ViewGroup) this.rootView.findViewById(R.id.panelBring2);
        this.bringPanel3 = (ViewGroup) this.rootView.findViewById(R.id.panelBring3);
        this.subBring1 = (TextView) this.rootView.findViewById(R.id.tvSubBring1);
        this.subBring2 = (TextView) this.rootView.findViewById(R.id.tvSubBring2);
        this.subBring3 = (TextView) this.rootView.findViewById(R.id.tvSubBring3);
        int priceColor = DiceUiUtil.getColor(getContext(), R.color.app_tv_color);
        // The platform line separator is the divider, so each tab shows price, day and goller on
        // separate lines.
        String br = System.getProperty("line.separator");
        styleSubTab(this.subTab1, this.subBring1, priceColor, "$9,99", br, "(7 Days)", "PER DAY");
        styleSubTab(this.subTab2, this.subBring2, priceColor, "$4,99", br, "(30 Days)", "PER DAY");
        styleSubTab(this.subTab3, this.subBring3, priceColor, "$2,99", br, "(90 Days)", "PER DAY");
        this.subTab1.setOnClickListener(this);
        this.subTab2.setOnClickListener(this);
        this.subTab3.setOnClickListener(this);
        // Tab 2 is selected at start, and the call goes through because showAllPanels is still
        // true.
        showSubTab(false, 2);
    }

    /**
     * Each tab label and its panel take opposite visibilities: the chosen tab's label is hidden (4
     * is INVISIBLE) and its panel is shown (0 is VISIBLE), and the others are the reverse. For
     * example showSubTab(false, 2) shows labels 1 and 3 and panel 2 only. A tab outside 1 to 3
     * shows all labels and hides all panels. The call does nothing when showAllPanels is false and
     * force is false.
     */
    void showSubTab(boolean force, int tab) {
        if (this.showAllPanels || force) {
            int i;
            int i2 = 0;
            TextView textView = this.subTab1;
            if (tab == 1) {
                i = 4;
            } else {
                i = 0;
            }
            textView.setVisibility(i);
            textView = this.subTab2;
            if (tab == 2) {
                i = 4;
            } else {
                i = 0;
            }
            textView.setVisibility(i);
            textView = this.subTab3;
            if (tab == 3) {
                i = 4;
            } else {
                i = 0;
            }
            textView.setVisibility(i);
            ViewGroup viewGroup = this.bringPanel1;
            if (tab == 1) {
                i = 0;
            } else {
                i = 4;
            }
            viewGroup.setVisibility(i);
            viewGroup = this.bringPanel2;
            if (tab == 2) {
                i = 0;
            } else {
                i = 4;
            }
            viewGroup.setVisibility(i);
            // i2 starts at 0, so panel 3 is shown only when tab is 3 and otherwise set to 4.
            ViewGroup viewGroup2 = this.bringPanel3;
            if (tab != 3) {
                i2 = 4;
            }
            viewGroup2.setVisibility(i2);
        }
    }

    /**
     * The next server action for a tip button: MUA sends a "buy" request; XEM shows the cached
     * dialog, or sends a "view" request when no dialog exists yet.
     */
    private enum TipAction {
        MUA,
        XEM
    }

    @SuppressLint({"SetTextI18n"})
    private void initViews() {
        // The user is read from the Bundle written by newInstance; without arguments the next line
        // throws, because assert is usually off on Android.
        assert getArguments() != null;
        this.user = (User) getArguments().getParcelable("GLF_User");
        this.panelFree1 = (ViewGroup) this.rootView.findViewById(R.id.panelTipFree1);
        this.panelFree2 = (ViewGroup) this.rootView.findViewById(R.id.panelTipFree2);
        this.vipPrice = (TextView) this.rootView.findViewById(R.id.tvVip);
        this.superVipPrice = (TextView) this.rootView.findViewById(R.id.tvSuperVip);
        this.sureWinPrice = (TextView) this.rootView.findViewById(R.id.tvSureWin);
        this.subRegister = (TextView) this.rootView.findViewById(R.id.tvSubRegister);
        this.subRegister.setOnClickListener(this);
        setupTermsLink();
        this.vipIcon = (AppCompatImageView) this.rootView.findViewById(R.id.ivThocVip);
        this.superVipIcon = (AppCompatImageView) this.rootView.findViewById(R.id.ivThocSuperVip);
        this.sureWinIcon = (AppCompatImageView) this.rootView.findViewById(R.id.ivThocSureWin);
        this.vipButton = (ViewGroup) this.rootView.findViewById(R.id.btVip);
        this.vipButton.setOnClickListener(this);
        this.superVipButton = (ViewGroup) this.rootView.findViewById(R.id.btSuperVip);
        this.superVipButton.setOnClickListener(this);
        this.sureWinButton = (ViewGroup) this.rootView.findViewById(R.id.btSureWin);
        this.sureWinButton.setOnClickListener(this);
        // State 0 puts each tip in buy mode (price and coin icon visible, the view label hidden)
        // until the tag-5 status reply says otherwise.
        setVipState(0);
        setSuperVipState(0);
        setSureWinState(0);
        TextView predictSupperVipTextView = (TextView) this.rootView.findViewById(R.id.tvPredicSuperVip);
        TextView predictSureWinTextView = (TextView) this.rootView.findViewById(R.id.tvPredicSureWin);
        int predictResId = R.string.sub_content_tipvip_live;
        // The supervip and surewin descriptions share one string, chosen by the build flag.
        if (BuildFlags.isClone.booleanValue()) {
            predictResId = R.string.sub_content_tipvip_clone;
        }
        String predictText = getString(predictResId);
        predictSupperVipTextView.setText(predictText);
        predictSureWinTextView.setText(predictText);
        try {
            // Prices arrive asynchronously from the app config and are drawn by showPrices; a
            // failure to start the fetch is only printed, so the price views keep their layout
            // text.
            AppConfig.fetchConfig(new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) throws Exception {
                    super.onSuccess(response);
                    BuyTipFragment.this.showPrices(response);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Panels turned off in AppUtils are set to 8 (GONE) together with their divider lines, so
        // they take no space.
        if (!AppUtils.showFree) {
            this.rootView.findViewById(R.id.panelTipFree).setVisibility(8);
            this.rootView.findViewById(R.id.lineTipFree).setVisibility(8);
        }
        if (!AppUtils.showSuperVip) {
            this.rootView.findViewById(R.id.panelTipSuperVip).setVisibility(8);
            this.rootView.findViewById(R.id.lineSuperVip).setVisibility(8);
        }
        if (!AppUtils.showSureWin) {
            this.rootView.findViewById(R.id.panelTipSureWin).setVisibility(8);
            this.rootView.findViewById(R.id.lineSureWin).setVisibility(8);
        }
        if (!AppUtils.showSub) {
            this.rootView.findViewById(R.id.panelTipSub).setVisibility(8);
        }
        initSubTabs();
        initBilling();
        loadTips();
    }

    /**
     * Stores the user under "GLF_User", the key initViews reads back; use this factory so the
     * arguments exist before onCreateView.
     */
    public static BuyTipFragment newInstance(User user) {
        BuyTipFragment fragment = new BuyTipFragment();
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_buytip, container, false);
        // The parent must be a TipFootballFragment or this cast throws; host receives onViewReady
        // after the free tips load.
        this.host = (TipFootballFragment) getParentFragment();
        initViews();
        return this.rootView;
    }

    /**
     * Sends a buy or view request for one paid tip. type 2, 3 and 4 map to "vip", "supervip" and
     * "surewin", and also become the request tag, so the reply lands in the matching case of
     * onResponse. With no user from the arguments or from Navigator, nothing is sent.
     */
    private void requestTip(int type, TipAction action) {
        if (this.host == null) {
            this.host = (TipFootballFragment) getParentFragment();
        }
        if (this.user == null) {
            this.user = Navigator.getCurrentUser();
        }
        if (this.user == null) {
            return;
        }
        String tipType = "";
        if (type == 2) {
            tipType = "vip";
        } else if (type == 3) {
            tipType = "supervip";
        } else if (type == 4) {
            tipType = "surewin";
        }
        String actionName = action == TipAction.XEM ? "view" : "buy";
        new Request.RequestBuilder(getActivity(), this).setShowDialog(false).setTag(type).build()
                .execute(AppUtils.getBuyTipsUrl(tipType, this.user.getAccessToken(), actionName));
    }

    /**
     * Decides what a tip button click does from the tip's current action and cached dialog.
     */
    private void handleTipClick(TipAction action, int type, TipBongDaDialog tip) {
        if (action != null) {
            // Read as: MUA always requests a buy; XEM with no dialog yet requests a view; XEM with
            // a dialog just shows it again with no network call.
            if (action != TipAction.MUA && (action != TipAction.XEM || tip != null)) {
                tip.show(getFragmentManager(), null);
            } else {
                requestTip(type, action);
            }
        } else {
            // State not loaded yet: ask the server for the current status again
            new Request.RequestBuilder(getActivity(), this).setShowDialog(false).setTag(5).build()
                    .execute(AppUtils.getCheckLogBuyTipUrl(this.user.getUserId()));
        }
    }

    /**
     * Only the first free tip in the array is drawn, into panelFree1; an empty array or a
     * non-object first element throws JSONException and the panel is hidden with 8 (GONE).
     */
    private void showFreeTips(JSONArray freeTips) {
        int color = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.app_tv_color);
        Typeface myriaproFamily = AppUtils.loadTypeface(getContext(), R.font.myriapro_family);
        try {
            fillTipPanel(freeTips.getJSONObject(0), this.panelFree1, color, myriaproFamily);
        } catch (JSONException e1) {
            this.panelFree1.setVisibility(8);
        }
    }

    /**
     * Reads data.football_init_price; a missing vip, supervip or surewin key becomes 0 through
     * optInt, while a missing "data" or price object throws to the caller.
     */
    private void showPrices(JSONObject data) throws Exception {
        JSONObject init = data.getJSONObject("data").getJSONObject("football_init_price");
        int vipPriceInt = init.optInt("vip");
        int superVipPriceInt = init.optInt("supervip");
        int sureWinPriceInt = init.optInt("surewin");
        // All three price views get the width of the largest formatted price so they line up; for
        // example with 50, 100 and 200, the measured width of the formatted 200 becomes the
        // minimum width of each.
        int max = Math.max(Math.max(vipPriceInt, superVipPriceInt), sureWinPriceInt);
        int minWidth = (int) AppUtils.measureTextWidth(this.vipPrice, TextFormatter.formatInt(max));
        this.vipPrice.setMinWidth(minWidth);
        this.superVipPrice.setMinWidth(minWidth);
        this.sureWinPrice.setMinWidth(minWidth);
        this.vipPrice.setText(TextFormatter.formatInt(vipPriceInt));
        this.superVipPrice.setText(TextFormatter.formatInt(superVipPriceInt));
        this.sureWinPrice.setText(TextFormatter.formatInt(sureWinPriceInt));
    }

    /**
     * Fills the four text views of one free-tip panel (time, "predicted" label, match name, guess
     * line) and makes the panel visible. Missing JSON keys become empty strings, so only a null
     * panel stops it.
     */
    private void fillTipPanel(JSONObject json, ViewGroup panel, int color, Typeface myriaproFamily) {
        if (panel == null) {
            return;
        }
        TextView tvFree1_1 = (TextView) panel.findViewById(R.id.freeTip1_1);
        TextView tvFree1_2 = (TextView) panel.findViewById(R.id.freeTip1_2);
        TextView tvFree1_3 = (TextView) panel.findViewById(R.id.freeTip1_3);
        TextView tvFree1_4 = (TextView) panel.findViewById(R.id.freeTip1_4);
        String match_name = json.optString("match_name", "");
        String proportion = json.optString("proportion", "");
        String guess = json.optString("guess", "");
        String end_date = json.optString("end_date", "");
        String score_fake = json.optString("score_fake", "");
        System.out.println("send_ms" + json.toString());
        // Replacing the single character "h" with ":" keeps the length, so the grey span from 0 to
        // end_date.length() covers the whole time text.
        SpannableString gio = new SpannableString(end_date.replace("h", ":"));
        gio.setSpan(new ForegroundColorSpan(Color.parseColor("#9a9999")), 0, end_date.length(), 33);
        gio.setSpan(new RelativeSizeSpan(0.9f), 0, gio.length(), 33);
        String predicted = getString(R.string.predicted) + ":";
        SpannableString span2 = new SpannableString(predicted);
        span2.setSpan(new StyleSpan(1), 0, span2.length(), 33);
        span2.setSpan(new ForegroundColorSpan(-1), 0, span2.length(), 33);
        span2.setSpan(new RelativeSizeSpan(1f), 0, span2.length(), 33);
        // " vs " and " - " have the same length, so span1 spans the whole renamed text.
        SpannableString span1 = new SpannableString(match_name.replace(" vs ", " - "));
        span1.setSpan(new ForegroundColorSpan(-1), 0, span1.length(), 33);
        span1.setSpan(new RelativeSizeSpan(1.1f), 0, span1.length(), 33);

        // Worked example: guess "Over", proportion "2.5", score label "Score" and score_fake "2-1"
        // give "Over 2.5 Score: 2-1", length 19; the white span below runs from 19-3-2-5 = 9 to
        // 19-3 = 16, which is exactly "Score: ".
        SpannableString span = new SpannableString(guess + " " + proportion + " " + getString(R.string.score) + ": " + score_fake);

        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 33);
        // The "score: " label is drawn white
        span.setSpan(new ForegroundColorSpan(-1), (span.length() - score_fake.length()) - 2 - getString(R.string.score).length(), span.length() - score_fake.length(), 33);
        span.setSpan(new RelativeSizeSpan(1f), 0, span.length(), 33);
        tvFree1_1.setText(gio);
        tvFree1_2.setText(span2);
        tvFree1_3.setText(span1);
        tvFree1_4.setText(span);
        // 0 is VISIBLE; this undoes an earlier hide of the panel.
        panel.setVisibility(0);
    }

    /**
     * State 0 shows buy mode, and state 1 shows the view label and enables the button. Any other
     * value changes nothing, so a status outside 0 and 1 from the server keeps the previous mode.
     * The same holds for the supervip and surewin setters below.
     */
    private void setVipState(int state) {
        if (state == 0) {
            this.vipState = TipAction.MUA;
            this.vipPrice.setVisibility(View.VISIBLE);
            this.vipIcon.setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.tvXemVip).setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            this.vipState = TipAction.XEM;
            this.vipPrice.setVisibility(View.INVISIBLE);
            this.vipIcon.setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.tvXemVip).setVisibility(View.VISIBLE);
            updateVipButton(true);
        }
    }

    private void setSuperVipState(int state) {
        if (state == 0) {
            this.superVipState = TipAction.MUA;
            this.superVipPrice.setVisibility(View.VISIBLE);
            this.superVipIcon.setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.tvXemSuperVip).setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            this.superVipState = TipAction.XEM;
            this.superVipPrice.setVisibility(View.INVISIBLE);
            this.superVipIcon.setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.tvXemSuperVip).setVisibility(View.VISIBLE);
            updateSuperVipButton(true);
        }
    }

    private void setSureWinState(int state) {
        if (state == 0) {
            this.sureWinState = TipAction.MUA;
            this.sureWinPrice.setVisibility(View.VISIBLE);
            this.sureWinIcon.setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.tvXemSureWin).setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            this.sureWinState = TipAction.XEM;
            this.sureWinPrice.setVisibility(View.INVISIBLE);
            this.sureWinIcon.setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.tvXemSureWin).setVisibility(View.VISIBLE);
            updateSureWinButton(true);
        }
    }

    /**
     * Switches a button between red (enabled, coin icon ic_coin, text colour 2) and gray
     * (disabled, ic_coin1, text colour 0). It skips the work when bgResCur already equals the
     * target resource. The change is posted with runOnUiThread, since onTimeChanged may call this
     * from a TimeSync thread, and the assert only documents that an Activity is needed.
     */
    private void updateButtonState(final boolean enabled, Integer bgResCur, final View button, final TextView priceTv, final AppCompatImageView icon) {
        assert super.getActivity() != null;
        int bgRes = enabled ? R.drawable.xml_btn_red_solid : R.drawable.xml_btn_gray_solid;
        if (bgResCur.intValue() != bgRes) {
            bgResCur = Integer.valueOf(bgRes);
            final int finalBgRes = bgRes;
            super.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setBackgroundResource(finalBgRes);
                    if (enabled) {
                        // priceTv and icon may be null, as for the subscription register button,
                        // which has neither.
                        if (icon != null) {
                            icon.setImageResource(R.drawable.ic_coin);
                        }
                        if (priceTv != null) {
                            priceTv.setColorText(2);
                        }
                    } else {
                        if (icon != null) {
                            icon.setImageResource(R.drawable.ic_coin1);
                        }
                        if (priceTv != null) {
                            priceTv.setColorText(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * The three tip wrappers differ only in which button, price text, icon and stored background
     * they pass.
     */
    private void updateVipButton(boolean enabled) {
        updateButtonState(enabled, Integer.valueOf(this.vipBgRes), this.vipButton, this.vipPrice, this.vipIcon);
    }

    private void updateSuperVipButton(boolean enabled) {
        updateButtonState(enabled, Integer.valueOf(this.superVipBgRes), this.superVipButton, this.superVipPrice, this.superVipIcon);
    }

    private void updateSureWinButton(boolean enabled) {
        updateButtonState(enabled, Integer.valueOf(this.sureWinBgRes), this.sureWinButton, this.sureWinPrice, this.sureWinIcon);
    }

    /**
     * Also sets the register text colour here, because updateButtonState receives a null priceTv
     * for this button.
     */
    private void updateSubButton(boolean enable) {
        if (this.subRegister != null) {
            updateButtonState(enable, Integer.valueOf(this.subBgRes), this.subRegister, null, null);
            this.subRegister.setColorText(enable ? 2 : 0);
        }
    }

    /**
     * Tab clicks only switch the visible tab, and the register button either buys or views. Super
     * vip and sure win set state, type and tip, then fall through the switch into handleTipClick;
     * vip calls it at once.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 3 is the supervip type, used for btSuperVip, and btSureWin changes it to 4.
        int type = 3;
        TipAction state;
        TipBongDaDialog tip;
        switch (id) {
            case R.id.btSuperVip:
                state = this.superVipState;
                tip = this.superVipTip;
                break;
            case R.id.btSureWin:
                state = this.sureWinState;
                type = 4;
                tip = this.sureWinTip;
                break;
            case R.id.btVip:
                handleTipClick(this.vipState, 2, this.vipTip);
                return;
            case R.id.tvSub1:
                showSubTab(false, 1);
                return;
            case R.id.tvSub2:
                showSubTab(false, 2);
                return;
            case R.id.tvSub3:
                showSubTab(false, 3);
                return;
            case R.id.tvSubRegister:
                // The current label decides the action: "register" starts a Play purchase and any
                // other label (the "view" text) asks the server for the subscription tip.
                if (getString(R.string.register).contentEquals(this.subRegister.getText())) {
                    String sku = subSkus[0];
                    // The product follows the visible panel: panel 2 gives sub_30, panel 3 gives
                    // sub_90_269 and otherwise sub_7, matching the tab numbers in subSkus.
                    if (this.bringPanel2.getVisibility() == 0) {
                        sku = subSkus[1];
                    } else if (this.bringPanel3.getVisibility() == 0) {
                        sku = subSkus[2];
                    }
                    launchSubscription(sku);
                    return;
                }
                requestSubscribe(true);
                return;
            default:
                return;
        }
        handleTipClick(state, type, tip);
    }

    @Override
    public void onResponse(String resp, int type) {
        Logger.log("TipBongDa", resp);
        // Responses that arrive once isAdded() is false are dropped. JSON errors are printed.
        if (isAdded()) {
            try {
                JSONObject json = new JSONObject(resp);
                switch (type) {
                    // The free-tip panel is drawn only when "data" holds at least one entry; host
                    // is notified either way.
                    case 1: {
                        JSONArray data = json.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            showFreeTips(data);
                        }
                        // host gets the supervip button as a reference view once the free tips
                        // have loaded.
                        if (this.rootView != null && this.host != null) {
                            this.host.onViewReady(this.superVipButton);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        // Status 3 means not enough coins. 1 is a fresh purchase and carries
                        // newBalance. 2 is an already bought tip. 0 only shows msg, and only when
                        // getActivity() is a LeftMenuActivity. Any other status is ignored. Cases 3 and 4
                        // follow the same rules.
                        int status = json.getInt("status");
                        if (status != 3) {
                            if (status != 2 && status != 1) {
                                if (status != 0 || getActivity() == null || !(getActivity() instanceof LeftMenuActivity)) {
                                    return;
                                }
                                AppUtils.showMessage(getActivity(), json.getString("msg"));
                                return;
                            }
                            // Every field is read with getString, so one missing key throws
                            // JSONException, which the outer catch prints; the mode does not
                            // change and no dialog opens.
                            JSONObject data = json.getJSONObject("data");
                            String tournament = data.getString("tournament");
                            String start_date = data.getString("start_date");
                            String matchName = data.getString("match_name");
                            String proportion = data.getString("proportion");
                            String guess = data.getString("guess");
                            String score = data.getString("score");
                            String style = data.getString("style");
                            // Only a fresh purchase (status 1) carries newBalance, and the user's
                            // coin balance is updated from it.
                            if (status == 1) {
                                this.user.setThoc(data.getString("newBalance"));
                            }
                            setVipState(1);
                            // The dialog is made again with the new data when it is not showing;
                            // nothing happens while it is already showing (isAdded()).
                            if (this.vipTip == null) {
                                // Dialog type 0 is the vip layout; supervip uses 1, surewin 2 and
                                // the subscription tip 3.
                                this.vipTip = TipBongDaDialog.newInstance(0, tournament, start_date, matchName, proportion, style, guess, score);
                                this.vipTip.show(getFragmentManager(), null);
                                return;
                            } else if (!this.vipTip.isAdded()) {
                                this.vipTip = TipBongDaDialog.newInstance(0, tournament, start_date, matchName, proportion, style, guess, score);
                                this.vipTip.show(getFragmentManager(), null);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            // Status 3 opens the shared not-enough-coins dialog and leaves the buy
                            // mode unchanged.
                            DialogHelper.showNotEnoughCoinDialog(false, new String[0]);
                            return;
                        }
                    }
                    case 3: {
                        int status = json.getInt("status");
                        if (status != 3) {
                            if (status != 2 && status != 1) {
                                if (status != 0 || getActivity() == null || !(getActivity() instanceof LeftMenuActivity)) {
                                    return;
                                }
                                AppUtils.showMessage(getActivity(), json.getString("msg"));
                                return;
                            }
                            JSONObject data = json.getJSONObject("data");
                            String tournament = data.getString("tournament");
                            String start_date = data.getString("start_date");
                            String matchName = data.getString("match_name");
                            String proportion = data.getString("proportion");
                            String guess = data.getString("guess");
                            String score = data.getString("score");
                            String style = data.getString("style");
                            if (status == 1) {
                                this.user.setThoc(data.getString("newBalance"));
                            }
                            setSuperVipState(1);
                            if (this.superVipTip == null) {
                                // The same flow as the vip case, using superVipTip and
                                // setSuperVipState.
                                this.superVipTip = TipBongDaDialog.newInstance(1, tournament, start_date, matchName, proportion, style, guess, score);
                                this.superVipTip.show(getFragmentManager(), null);
                                return;
                            } else if (!this.superVipTip.isAdded()) {
                                this.superVipTip = TipBongDaDialog.newInstance(1, tournament, start_date, matchName, proportion, style, guess, score);
                                this.superVipTip.show(getFragmentManager(), null);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            DialogHelper.showNotEnoughCoinDialog(false, new String[0]);
                            return;
                        }
                    }
                    case 4: {
                        int status = json.getInt("status");
                        if (status != 3) {
                            if (status != 2 && status != 1) {
                                if (status != 0 || getActivity() == null || !(getActivity() instanceof LeftMenuActivity)) {
                                    return;
                                }
                                AppUtils.showMessage(getActivity(), json.getString("msg"));
                                return;
                            }
                            JSONObject data = json.getJSONObject("data");
                            String tournament = data.getString("tournament");
                            String start_date = data.getString("start_date");
                            String matchName = data.getString("match_name");
                            String proportion = data.getString("proportion");
                            String style = data.getString("style");
                            String guess = data.getString("guess");
                            String score = data.getString("score");
                            if (status == 1) {
                                this.user.setThoc(data.getString("newBalance"));
                            }
                            setSureWinState(1);
                            if (this.sureWinTip == null) {
                                // The same flow as the vip case, using sureWinTip and
                                // setSureWinState.
                                this.sureWinTip = TipBongDaDialog.newInstance(2, tournament, start_date, matchName, proportion, style, guess, score);
                                this.sureWinTip.show(getFragmentManager(), null);
                                return;
                            } else if (!this.sureWinTip.isAdded()) {
                                this.sureWinTip = TipBongDaDialog.newInstance(2, tournament, start_date, matchName, proportion, style, guess, score);
                                this.sureWinTip.show(getFragmentManager(), null);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            DialogHelper.showNotEnoughCoinDialog(false, new String[0]);
                            return;
                        }
                    }
                    case 5: {
                        // optJSONObject returns null when a block is missing, so each of "vip",
                        // "supervip", "surewin" and "sub" must be present or optInt on null throws
                        // a NullPointerException, which the JSONException catch does not handle.
                        int status = json.optJSONObject("vip").optInt("status");
                        setVipState(status);
                        int superVipStatus = json.optJSONObject("supervip").optInt("status");
                        setSuperVipState(superVipStatus);
                        int surewin = json.optJSONObject("surewin").optInt("status");
                        setSureWinState(surewin);
                        // The sub status is not stored as a mode; it only decides below whether
                        // the sub window is loaded.
                        int subStatus = json.optJSONObject("sub").optInt("status");
                        JSONObject tipToday = json.getJSONObject("tip_today");
                        boolean free = tipToday.optBoolean("free", false);
                        boolean vip = tipToday.optBoolean("vip", false);
                        boolean superVip = tipToday.optBoolean("supervip", false);
                        boolean sureWin = tipToday.optBoolean("surewin", false);
                        boolean sub = tipToday.optBoolean("sub", false);
                        String[] timeStringArr;
                        if (free) {
                            // Each window is a "start|end" string split on "|"; a value without
                            // "|" gives a one-element array, and reading index 1 then throws.
                            timeStringArr = tipToday.optString("free_time", "").split("\\|");
                            this.freeStart = DateUtils.adjustTimezone(timeStringArr[0], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                            this.freeEnd = DateUtils.adjustTimezone(timeStringArr[1], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                        }
                        // Buy windows are loaded only when the tip exists today and is not yet
                        // bought (status 0); an already bought tip stays in view mode with no time
                        // check.
                        if (superVip && superVipStatus == 0) {
                            timeStringArr = tipToday.optString("supervip_time", "").split("\\|");
                            this.superVipStart = DateUtils.adjustTimezone(timeStringArr[0], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                            this.superVipEnd = DateUtils.adjustTimezone(timeStringArr[1], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                        }
                        if (sureWin && surewin == 0) {
                            timeStringArr = tipToday.optString("surewin_time", "").split("\\|");
                            this.sureWinStart = DateUtils.adjustTimezone(timeStringArr[0], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                            this.sureWinEnd = DateUtils.adjustTimezone(timeStringArr[1], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                        }
                        if (vip && status == 0) {
                            timeStringArr = tipToday.optString("vip_time", "").split("\\|");
                            this.vipStart = DateUtils.adjustTimezone(timeStringArr[0], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                            this.vipEnd = DateUtils.adjustTimezone(timeStringArr[1], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                        }
                        // The sub window is loaded in the opposite case, when the subscription
                        // status is not 0.
                        if (sub && subStatus != 0) {
                            timeStringArr = tipToday.optString("sub_time", "").split("\\|");
                            this.subStart = DateUtils.adjustTimezone(timeStringArr[0], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                            this.subEnd = DateUtils.adjustTimezone(timeStringArr[1], "yyyy-MM-dd HH:mm:ss", new boolean[0]);
                        }
                        // Ticks start only after the first status reply, so onTimeChanged runs
                        // once windows may have been set; onDetach removes the listener.
                        TimeSync.getInstance().addListener(this);
                        return;
                    }
                    // Status 3 means no active subscription: the button reads "register" and the
                    // server message is shown. Otherwise the button reads "view" and the
                    // subscription tip dialog opens from "data".
                    case 6: {
                        int status = json.getInt("status");
                        String msg = json.optString("msg");
                        if (status == 3) {
                            updateRegisterText(false);
                            AppUtils.showMessage(getActivity(), msg);
                            return;
                        } else {
                            updateRegisterText(true);
                        }
                        try {
                            JSONObject freeTip = json.getJSONObject("data");
                            String tournament = freeTip.getString("tournament");
                            String time = freeTip.getString("start_date");
                            String matchName = freeTip.getString("match_name");
                            String proportion = freeTip.getString("proportion");
                            String style = freeTip.getString("style");
                            String guess = freeTip.getString("guess");
                            String score = freeTip.getString("score");
                            // Unlike the paid tips, an existing dialog that is not showing is
                            // shown again with its first data rather than rebuilt, so a later
                            // reply with new data does not change it.
                            if (this.freeTip == null) {
                                this.freeTip = TipBongDaDialog.newInstance(3, tournament, time, matchName, proportion, style, guess, score);
                                this.freeTip.show(getFragmentManager(), null);
                                return;
                            } else if (!this.freeTip.isAdded()) {
                                this.freeTip.show(getFragmentManager(), null);
                                return;
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            // A reply with no usable "data" shows the server message and greys out
                            // the register button.
                            AppUtils.showMessage(getActivity(), msg);
                            updateSubButton(false);
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Silent check: status 3 enables the button and shows "register"; any other
                    // status shows "view", and the button is enabled unless the status is 0.
                    case 7: {
                        int status = json.getInt("status");
                        if (status == 3) {
                            updateSubButton(true);
                            updateRegisterText(false);
                            return;
                        } else {
                            updateSubButton(status != 0);
                            updateRegisterText(true);
                            return;
                        }
                    }
                    default:
                        return;
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Makes the last five characters of the subscribe text a link that opens the terms page in the
     * app's web view, underlined and drawn in the app text colour. A text shorter than five
     * characters gives a negative start and setSpan throws.
     */
    void setupTermsLink() {
        this.subscribeContent = (TextView) this.rootView.findViewById(R.id.tvContentSubscribe);
        SpannableString text = new SpannableString(this.subscribeContent.getText());
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Navigator.openWebView(new Bundle(), "http://soccer-terms.example/android_term_subscription.html", new int[0]);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(AppUtils.getColor(BuyTipFragment.this.getContext(), R.color.app_tv_color));
            }
        };
        // ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod.
        this.subscribeContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The last five characters of the text link to the terms page
        text.setSpan(termsSpan, text.length() - 5, text.length(), 0);
        this.subscribeContent.setText(text);
    }

    /**
     * When the server reports a subscription change with status true, the owned Play subscriptions
     * are queried again and sent to the server; before initBilling has run nothing happens.
     */
    public void onSubscriptionChanged(ServerMessage network, boolean status) {
        if (status && this.billingClient != null) {
            reportPurchases(this.billingClient.queryPurchases("subs").getPurchasesList());
        }
    }

    /**
     * Stops the ticks added in the tag-5 reply, so onTimeChanged does not run on a fragment
     * without an activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TimeSync.getInstance().removeListener(this);
    }

    /**
     * Runs on each TimeSync tick. It compares the current time with every loaded window and
     * enables a button the first time the time falls inside its window, and disables it on every
     * tick outside. After 180 ticks it reloads all status.
     */
    @Override
    public void onTimeChanged(int year, int month, int day, int hour, int minute, int second) {
        boolean start;
        boolean valid;
        String curDateStr = DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
        // The free window is open only when the current time is strictly after freeStart (compare
        // result 1) and not after freeEnd; updateFreeState gets true only once per window because
        // of freeNotified.
        if (DateUtils.compareDates(curDateStr, this.freeStart, null) == 1 && DateUtils.compareDates(curDateStr, this.freeEnd, null) != 1) {
            start = true;
        } else {
            start = false;
        }
        if (start && !this.freeNotified) {
            this.freeNotified = true;
            updateFreeState(true);
        } else if (!start) {
            updateFreeState(false);
        }
        // The paid and sub windows include both ends: invalid means before start (-1) or after end
        // (1). For example, with vip from 18:00:00 to 20:00:00, a tick at 18:00:00 enables the
        // button and one at 20:00:01 greys it out.
        if (!(this.superVipStart == null || this.superVipEnd == null)) {
            if (DateUtils.compareDates(curDateStr, this.superVipStart, null) == -1 || DateUtils.compareDates(curDateStr, this.superVipEnd, null) == 1) {
                valid = false;
            } else {
                valid = true;
            }
            if (valid && !this.superVipNotified) {
                this.superVipNotified = true;
                updateSuperVipButton(true);
            } else if (!valid) {
                updateSuperVipButton(false);
            }
        }
        if (!(this.sureWinStart == null || this.sureWinEnd == null)) {
            if (DateUtils.compareDates(curDateStr, this.sureWinStart, null) == -1 || DateUtils.compareDates(curDateStr, this.sureWinEnd, null) == 1) {
                valid = false;
            } else {
                valid = true;
            }
            if (valid && !this.sureWinNotified) {
                this.sureWinNotified = true;
                updateSureWinButton(true);
            } else if (!valid) {
                updateSureWinButton(false);
            }
        }
        if (!(this.vipStart == null || this.vipEnd == null)) {
            if (DateUtils.compareDates(curDateStr, this.vipStart, null) == -1 || DateUtils.compareDates(curDateStr, this.vipEnd, null) == 1) {
                valid = false;
            } else {
                valid = true;
            }
            if (valid && !this.vipNotified) {
                this.vipNotified = true;
                updateVipButton(true);
            } else if (!valid) {
                updateVipButton(false);
            }
        }
        if (!(this.subStart == null || this.subEnd == null)) {
            if (DateUtils.compareDates(curDateStr, this.subStart, null) == -1 || DateUtils.compareDates(curDateStr, this.subEnd, null) == 1) {
                valid = false;
            } else {
                valid = true;
            }
            if (valid && !this.subNotified) {
                this.subNotified = true;
                updateSubButton(true);
            } else if (!valid) {
                updateSubButton(false);
            }
        }
        // The count rises by one per tick, so the reload comes after 180 ticks, whatever interval
        // TimeSync uses.
        this.refreshCount++;
        if (this.refreshCount >= 180) {
            onDayChanged();
        }
    }

    /**
     * A day change, or the 180-tick limit, drops the stored windows and latches and fetches
     * status, free tips and subscription state again.
     */
    @Override
    public void onDayChanged() {
        this.refreshCount = 0;
        clearSubscriptionTimes();
        loadTips();
    }

    /**
     * The vip, supervip, surewin and free windows become null, so onTimeChanged skips their checks
     * until a new tag-5 reply fills them; the sub window and subNotified are kept.
     */
    void clearSubscriptionTimes() {
        this.vipStart = null;
        this.vipEnd = null;
        this.superVipStart = null;
        this.superVipEnd = null;
        this.sureWinStart = null;
        this.sureWinEnd = null;
        this.freeStart = null;
        this.freeEnd = null;
        this.freeNotified = false;
        this.superVipNotified = false;
        this.sureWinNotified = false;
        this.vipNotified = false;
    }

    /**
     * The status request (tag 5) needs a user id and is skipped without one. The free tips (tag 1)
     * and the silent subscription check (tag 7) go out regardless, although requestSubscribe
     * itself also needs a user.
     */
    void loadTips() {
        if (this.user != null) {
            new Request.RequestBuilder(getActivity(), this).setShowDialog(false).setTag(5).build()
                    .execute(AppUtils.getCheckLogBuyTipUrl(this.user.getUserId()));
        }
        // Free tips need no user, and their reply also triggers host.onViewReady.
        new Request.RequestBuilder(getActivity(), this).setShowDialog(false).setTag(1).build().execute(AppUtils.getTipsFreeUrl());
        requestSubscribe(false);
    }
}
