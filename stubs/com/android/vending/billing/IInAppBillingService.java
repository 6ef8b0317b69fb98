// Stand-in for com.android.vending.billing.IInAppBillingService (Play Store in-app billing AIDL, API 3): a store where nothing is paid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A binder of this process (e.g. a test's own Stub) is used as it is; the Play Store's answers unpaid. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unlike a generated AIDL proxy, which sends each call through remote.transact, this proxy
         * never uses the remote binder. It returns fixed answers: no products, no purchases, no
         * item to buy and no item to consume.
         */
        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", 0);
                reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", 4); // ITEM_UNAVAILABLE: nothing can be bought
                return reply;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", 0);
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                return reply;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return 8; // ITEM_NOT_OWNED
            }
        }
    }
}
