/*
 * Callbacks that the billing code invokes with product details, purchase updates and consume
 * results; every method has an empty default, so implementers override only what they need.
 */
package com.gartaro.sdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener {
    default void onProductDetailsSus(List<ProductDetails> productDetailsList) {

    }
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    default void onConsumeSus(String outToken, Purchase purchase) {
    }
}
