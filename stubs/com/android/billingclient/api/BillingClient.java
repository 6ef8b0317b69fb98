// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library 1.x): a store where nothing is paid; only a test's own call puts a purchase in.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    // Owned purchases per app and sku type.
    private static final Map<Context, Map<String, List<Purchase>>> owned = new WeakHashMap<>();
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Stand-in only: the one way a purchase comes to be owned, for a test's own call. */
    public static synchronized void putOwnedPurchaseForTest(Context context, String skuType, Purchase purchase) {
        Map<String, List<Purchase>> byType = owned.get(context.getApplicationContext());
        if (byType == null) owned.put(context.getApplicationContext(), byType = new HashMap<>());
        if (!byType.containsKey(skuType)) byType.put(skuType, new ArrayList<Purchase>());
        byType.get(skuType).add(purchase);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(0); // OK
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            Map<String, List<Purchase>> byType = owned.get(context);
            List<Purchase> list = byType == null ? null : byType.get(skuType);
            return new Purchase.PurchasesResult(list == null ? new ArrayList<Purchase>() : new ArrayList<>(list));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(0, new ArrayList<SkuDetails>()); // OK, no product on sale
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Nothing is paid here, so every buy ends as cancelled by the user.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(1, null); // USER_CANCELED
            }
        });
        return 0; // OK: the flow was started
    }
}
