// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library 1.x): a store where nothing is paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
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
        return new Purchase.PurchasesResult(new ArrayList<Purchase>()); // nothing is owned
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(0, new ArrayList<SkuDetails>()); // OK, no product on sale
            }
        });
    }

    /**
     * The library's launchBillingFlow shows the Play purchase screen; here every call reports
     * response 1 (cancelled).
     */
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
