/*
 * Sells coin packs through the in-app billing service and has the app's socket server credit them.
 * onCreate binds to the billing service, and the connection callback starts checkOwnedPurchases
 * and refreshRemoteConfig. Prices reach priceMap from the config's card_config_iap object, or from
 * the billing service's SKU details when that map is null or the config fails. showFragment waits
 * for priceMap before handing it to IapFragment. A purchase runs buyItem → launchPurchaseFlow →
 * onActivityResult → verifyPurchase, which sends the token over the socket and consumes it only
 * after a successful send, while handleJsonMessage closes the loading dialog and refreshes the
 * balance.
 */
package plus.stream.footballtip.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soccer.gfb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.fragment.IapFragment;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.LoadingDialog;

public class BuyCoinActivity extends AbstractScreenActivity {

    private TextView coinsText;
    private Toolbar toolbar;
    private boolean pending;
    private LinearLayout sdtkLayout;
    private LoadingDialog loadingDialog2;
    /**
     * Maps product id to formatted price, in insertion order. It is null until the config or the
     * SKU details have been read, and showFragment treats null as "prices not loaded".
     */
    private LinkedHashMap<String, String> priceMap;
    /**
     * Set when the billing connection comes up and cleared on disconnect. Every billing call in
     * this class dereferences it, so they only work while the service is bound.
     */
    IInAppBillingService billingService;

    /**
     * Both follow-up steps start only here, so the owned-purchase check and the price loading
     * never run before billingService is set.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            checkOwnedPurchases();
            refreshRemoteConfig();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * When true, the next onResume clears the flag and redraws the balance text.
     */
    private boolean resumeRefresh = false;

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * Created with the activity on the main thread, so the delayed showFragment retries also run
     * there.
     */
    private Handler handler = new Handler();

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Asks the billing service about the six fixed product ids and rebuilds priceMap from the JSON
     * detail each one returns. The stored price is not the store price: it is the item's
     * description with the fixed text removed, passed through TextFormatter.formatDecimal. An
     * entry that fails to parse is skipped and the rest are kept. A null DETAILS_LIST leaves
     * priceMap as it was.
     */
    private void loadSkuDetails() {
        try {
            ArrayList<String> itemIds = new ArrayList<>();
            itemIds.add("1usd");
            itemIds.add("5usd");
            itemIds.add("10usd");
            itemIds.add("20usd");
            itemIds.add("50usd");
            itemIds.add("100usd");

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", itemIds);
            // API version 3, type inapp. This is a blocking remote call, so it is reached only
            // through loadSkuDetailsAsync.
            Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            ArrayList<String> rList = skuDetails.getStringArrayList("DETAILS_LIST");

            if (rList != null) {
                priceMap = new LinkedHashMap<>();
                for (int i = 0; i < rList.size(); i++) {
                    Logger.log("TAGSS", rList.get(i));
                    try {
                        JSONObject responseData = new JSONObject(rList.get(i));
                        String productId = responseData.getString("productId");
                        String price = TextFormatter.formatDecimal(responseData.getString("description").replace(" ngân lượng", ""));
                        priceMap.put(productId, price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Target of the 200 ms retry posted by showFragment. It re-enters showFragment, which checks
     * priceMap again.
     */
    private void showFragmentDelayed(BaseFragment fragment, boolean b) {
        showFragment(fragment, b);
    }

    @Override
    public void setToolbarTitle(String title) {
        TextView tvMessage = toolbar.findViewById(R.id.toolbarTitle);
        tvMessage.setText(title);
    }

    /**
     * Runs loadSkuDetails on a fresh thread so the billing call stays off the caller's thread.
     */
    private void loadSkuDetailsAsync() {
        new Thread(this::loadSkuDetails).start();
    }

    /**
     * Consuming the token lets the same product be bought again. A non-zero response is reported
     * to CrashReporter, and the purchase then stays owned, so getPurchases will list it again.
     */
    private void consumePurchase(String mPurchaseToken) {
        try {
            int response = billingService.consumePurchase(3, getPackageName(), mPurchaseToken);
            if (response != 0) {
                CrashReporter.logException(new Exception("Tieu thu mat hang that bai"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigLoaded(JSONObject data) throws Exception {
        super.onConfigLoaded(data);
        data = data.getJSONObject("data").getJSONObject("card_config_iap");
        Type mapType = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> mPriceMap = new Gson().fromJson(data.toString(), mapType);
        if (mPriceMap != null) {
            priceMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : mPriceMap.entrySet()) {
                String key = entry.getKey();
                String value = TextFormatter.formatDecimal(entry.getValue());
                priceMap.put(key, value);
            }
        } else {
            loadSkuDetailsAsync();
        }
    }

    /**
     * Replaces content_frame with the fragment. An IapFragment is held back until priceMap exists,
     * with a retry every 200 ms. removeCallbacksAndMessages drops any earlier pending retry first,
     * so only one is queued. Once prices exist, the method logs the analytics event and hands
     * priceMap over under the "MapGia" argument key.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        if (fragment instanceof IapFragment) {

            // Prices not loaded yet: retry shortly
            if (priceMap == null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> showFragmentDelayed(fragment, addToBackStack), 200);
                return;
            }

            logAnalyticsEvent("LeftMenu_NapNganLuong_IAP");
            Bundle bundle = new Bundle();
            bundle.putSerializable("MapGia", priceMap);
            fragment.setArguments(bundle);
        }

        // A commit that throws, e.g. after the state has been saved, is printed and swallowed, and
        // the current fragment stays in place.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a buy intent for the product id and starts it with request code 10, which is the code
     * onActivityResult matches. It runs on buyItem's thread, and exceptions are printed, so the
     * flow just does not start.
     */
    private void launchPurchaseFlow(String id) {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), id, "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            assert pendingIntent != null;
            startIntentSenderForResult(pendingIntent.getIntentSender(), 10, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a background thread, lists the inapp purchases still owned and passes each one with
     * purchaseState 0 to verifyPurchase, which resends it to the server and consumes it. A null
     * bundle, a non-zero RESPONSE_CODE or a null data list ends the check. An entry that fails to
     * parse is skipped. Both the billing-connect and socket-connect callbacks call this.
     */
    private void checkOwnedPurchases() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle mBundle = billingService.getPurchases(3, getPackageName(), "inapp", null);

                    if (mBundle == null) return;
                    if (mBundle.getInt("RESPONSE_CODE") != 0) return;

                    ArrayList<String> ownedSkus = mBundle.getStringArrayList(
                            "INAPP_PURCHASE_DATA_LIST");

                    if (ownedSkus == null) return;

                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        try {
                            String purchaseData = ownedSkus.get(i);
                            JSONObject jsonObject = new JSONObject(purchaseData);
                            int purchaseState = jsonObject.getInt("purchaseState");
                            // 0 is the purchased state, so cancelled or refunded entries are not
                            // sent.
                            if(purchaseState == 0){
                                verifyPurchase(purchaseData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void setNetworkAvailable(boolean available) {

    }

    /**
     * Does nothing until setupToolbar has assigned toolbar.
     */
    @Override
    public void setBackButtonVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.bt_back));
        }
    }

    /**
     * getBuyIntent is a blocking remote call, so the purchase flow starts on a new thread.
     */
    public void buyItem(final String key) {
        new Thread(() -> launchPurchaseFlow(key)).start();
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Sends productId, purchaseToken and the current user's access token as one JSON socket
     * message, and returns whether sendSocketMessage accepted it. The token is consumed, on a new
     * thread, only after a successful send. On failure the purchase stays owned, so a later
     * checkOwnedPurchases resends it. Malformed purchase JSON is reported to CrashReporter and
     * returns false.
     */
    boolean verifyPurchase(String purchaseData) {
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            Logger.log("BuyCoinActivity", jsonObject.toString());
            String productId = jsonObject.getString("productId");
            String purchaseToken = jsonObject.getString("purchaseToken");

            JSONObject object = new JSONObject();
            object.put("id", "iapandroid_com.soccer.gfb");
            object.put("token", getCurrentUser().getAccessToken());
            object.put("productId", productId);
            object.put("purchasesToken", purchaseToken);
            boolean sentMessage = sendSocketMessage(object.toString());

            if (sentMessage) {
                new Thread(() -> consumePurchase(purchaseToken)).start();
            }

            return sentMessage;
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReporter.logException(new Exception("IAP error !"));
        }
        return false;
    }

    /**
     * Handles only request code 10, and only with a non-null data intent. On RESULT_OK the receipt
     * goes to verifyPurchase. The loading dialog is created once, reused, and shown only when the
     * socket send succeeded, and handleJsonMessage later closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (data == null) {
                return;
            }
            String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {
                if (verifyPurchase(receipt)) {
                    if (loadingDialog2 == null) {
                        loadingDialog2 = new LoadingDialog(this);
                    }
                    loadingDialog2.show();
                }
            }
        }
    }

    /**
     * Any incoming message closes the loading dialog, whatever its id. "newbalance" redraws the
     * coin text, and "streamStopped" stores the message in AppUtils static fields. Other ids are
     * ignored, and a message without an id is caught and printed.
     */
    @Override
    public void handleJsonMessage(JSONObject object) {
        super.handleJsonMessage(object);
        try {
            if (loadingDialog2 != null && loadingDialog2.isShowing()) loadingDialog2.dismiss();
            Logger.log("TAG", object.toString());
            switch (object.getString("id")) {
                case "newbalance":
                    updateBalanceText();
                    break;
                case "streamStopped":
                    AppUtils.streamStopped = true;
                    AppUtils.streamStoppedData = object;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logAnalyticsEvent("LeftMenu_BuyCoin");
        setContentView(R.layout.activity_buycoin);
        sdtkLayout = findViewById(R.id.rlSDTK);
        coinsText = findViewById(R.id.tvThoc);
        setupToolbar();
        if (getIntent().getExtras() != null) {
            bindFootballTipService();
            coinsText.setText(getCurrentUser().getFormattedThoc() + " ");
            showFragment(new IapFragment(), false);
        }
        // Define the AIDL intent, sets its package, and binds that to your app
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding is skipped once onServiceDisconnected has cleared billingService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingService != null) unbindService(billingConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            resumeRefresh = false;
            updateBalanceText();
        }
    }

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        super.onSocketConnected(socket, reconnect);
        // Each socket connection triggers another owned-purchase check, picking up purchases whose
        // earlier send failed.
        checkOwnedPurchases();
    }

    /**
     * Without a config, prices come from the billing service's SKU details instead.
     */
    @Override
    public void onConfigFailure() throws Exception {
        super.onConfigFailure();
        loadSkuDetailsAsync();
    }

    /**
     * Stores the new balance on the current user before formatting it. coinsText is looked up
     * again if it is still null. This text has no trailing space.
     */
    @Override
    protected void onBalanceChanged(String thoc) {
        getCurrentUser().setThoc(thoc);
        if (coinsText == null) {
            coinsText = findViewById(R.id.tvThoc);
        }
        coinsText.setText(getCurrentUser().getFormattedThoc());
    }

    /**
     * Same text as onCreate, including the trailing space. This method assumes coinsText is
     * already set.
     */
    @SuppressLint("SetTextI18n")
    public void updateBalanceText() {
        coinsText.setText(getCurrentUser().getFormattedThoc() + " ");
    }
}
