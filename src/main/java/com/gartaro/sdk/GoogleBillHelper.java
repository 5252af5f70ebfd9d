/*
 * Wraps three Google Play Billing calls: querying product details, launching a purchase flow and
 * consuming a purchase. Each one uses the BillingClient held by the GoogleBillingManager
 * singleton. The query and the consume return silently unless the manager reports ready. Results
 * arrive asynchronously through a GoogleBillingListener: product details and consume success go
 * straight to it, while the listener passed to onOpenGooglePlay is only handed to the manager
 * after the flow launches with OK. Other failures are logged or printed, not passed on.
 */
package com.gartaro.sdk;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleBillHelper {
    public static final String TAG = GoogleBillHelper.class.getSimpleName();

    // 查询产品
    public void onQuerySkuDetailsAsync(GoogleBillingListener listener, @BillingClient.ProductType final String productType, final String ... id) {
        // With no ids, or a client that is not ready, no query is made and no callback ever fires.
        if (id == null || id.length == 0) {
            return;
        }

        if (!GoogleBillingManager.getInstance().isReady()) {
            return;
        }

        // Every id gets the same product type, so two ids give two entries that share that type.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : id) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // Only an OK result reaches the listener, and a null listener drops the details.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    listener.onProductDetailsSus(productDetailsList);
                }
            } else {
                Log.e("TAG", "code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        });
    }

    // 打开谷歌支付页面
    public void onOpenGooglePlay(GoogleBillingListener listener, Activity activity, ProductDetails productDetails,String json) {
        if (productDetails == null) {
            return;
        }
        // json must be an object holding uid and orderid strings; if either is missing, getString
        // throws, the exception is printed below, and no flow is launched.
        if (json == null || json.isEmpty()) {
            return;
        }

        try {
            //构建参数对象列表
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            JSONObject jsonobject=new JSONObject(json);

            //构建谷歌内购支付的 BillingFlowParams 对象
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(jsonobject.getString("uid"))
                    .setObfuscatedProfileId(jsonobject.getString("orderid"))
                    .build();

            // The manager is given this listener only when the launch returns OK; on any other
            // code it is never told about it.
            int responseCode = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams).getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                GoogleBillingManager.getInstance().setBillingListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消耗型商品的异步消耗
    public void onConsumeAsync(GoogleBillingListener listener, final Purchase purchase) {
        if (!GoogleBillingManager.getInstance().isReady()) {
            return;
        }
        // The purchase token tells Google which purchase to consume; on success the listener gets
        // the returned token along with the same purchase.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        GoogleBillingManager.getInstance().getBillingClient().consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    listener.onConsumeSus(outToken, purchase);
                }
            } else {
                Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        });
    }
}
