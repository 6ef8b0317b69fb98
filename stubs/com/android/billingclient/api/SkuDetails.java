// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 1.x): the stand-in store lists no products.
package com.android.billingclient.api;

/**
 * Empty here, unlike the library's SkuDetails, which gives the sku and price.
 */
public class SkuDetails {
}
