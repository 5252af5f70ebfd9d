/*
 * Wraps the Play Billing client as a lazily created singleton that connects, reconnects, looks up
 * prices and completes in-app purchases, and reports results to Unity through UnitySendMessage.
 * createClient must run first: it builds the client and starts the connection. A successful setup
 * then fetches prices for any product list already given and re-checks owned purchases. Pay stores
 * the request JSON and asks the helper for the product's details; the inner listener then opens
 * the purchase flow, consumes purchased items and sends the success message. A java.util.Timer
 * retries the connection after a setup failure or a disconnect, and flags keep timers and price
 * queries from overlapping.
 */
package com.gartaro.sdk;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleBillingManager {

    private static GoogleBillingManager instance;
    private GoogleBillingManager() {

    }

    /**
     * Double-checked: the lock is taken only while no instance exists, and the inner check stops
     * two threads that both saw null from building two managers.
     */
    public static GoogleBillingManager getInstance(){
        if(instance == null){
            synchronized (GoogleBillingManager.class){
                if(instance == null){
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }


    void myLog(String tag, String content){
    }

    private BillingClient billingClient;
    /**
     * billProxy does the product lookup, the purchase-flow launch and the consumption; in this
     * class the listener handed to it is always billingListenerImpl.
     */
    private GoogleBillHelper billProxy = new GoogleBillHelper();
    /**
     * External listener; it receives only updates that come straight from the client's
     * PurchasesUpdatedListener, not the ones replayed by queryFailOrder.
     */
    private GoogleBillingListener billingListener;

    /**
     * Only the first call with a non-null context builds the client; later calls return without
     * reconnecting. The application context is used so the client does not hold on to an activity.
     */
    public void createClient(Context context){
        if (context == null) return;
        if(billingClient == null){
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // Purchase results from the client are forwarded only when a listener
                            // has been set with setBillingListener; with none set, they go
                            // nowhere.
                            if (billingListener != null){
                                billingListener.onPurchasesUpdated(billingResult, purchases);
                            }
                        }
                    }).build();
            startConn();
        }
    }

    private GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();

    /**
     * Last payment request JSON, read later by the inner listener when it opens the purchase flow.
     * A second Pay made before the first lookup returns replaces the info the first one would use.
     */
    private  String mStrPayInfo;
    /**
     * Expects JSON with a "pid" field, e.g. {"pid":"coins_100",...}; the whole string is kept and
     * only pid is used for the lookup. Null or empty input is ignored, and malformed JSON is
     * caught only after mStrPayInfo has already been replaced.
     */
    public void Pay(String strPayInfo){
        if (strPayInfo == null || strPayInfo.isEmpty()) {
            return;
        }
        try {
            this.mStrPayInfo = strPayInfo;
            JSONObject p = new JSONObject(strPayInfo);
            String pid = p.optString("pid");
            billProxy.onQuerySkuDetailsAsync(billingListenerImpl, "inapp", pid);
        }
        catch ( Exception e){
            e.printStackTrace();
        }

    }


    /**
     * True only when Play services reports ConnectionResult.SUCCESS; any other status, such as
     * missing or out-of-date services, gives false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if(googleApiAvailability!=null){
            return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        }
        return false;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingListener(GoogleBillingListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * Ready means the client exists and its connection is set up; before createClient, or after
     * endConn, this is false.
     */
    public boolean isReady(){
        if (billingClient != null && billingClient.isReady())
            return true;
        return false;
    }

    /**
     * Each override first runs the interface's default method, then does this manager's step of
     * the purchase chain: details found, purchases updated, consumption done.
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {
        @Override
        public void onProductDetailsSus(List<ProductDetails> productDetailsList) {
            GoogleBillingListener.super.onProductDetailsSus(productDetailsList);
            // Only the first returned product is used to open the purchase flow, together with the
            // stored mStrPayInfo. A null or empty list ends the payment with nothing sent to
            // Unity.
            if (productDetailsList != null && productDetailsList.size() > 0) {
                ProductDetails details = productDetailsList.get(0);
                billProxy.onOpenGooglePlay(this, UnityPlayer.currentActivity, details, mStrPayInfo);
            } else {
                myLog("TAG", "没有查询到相关产品~~~~");
            }
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            GoogleBillingListener.super.onPurchasesUpdated(billingResult, purchases);
            //  是否有符合条件的用户的购买记录
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() != 0) {
                for (Purchase purchase : purchases) {
                    // 需要将消耗品标记为已经消耗完成，否则第二次获取不到这个商品
                    if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()
                            && purchase.getPackageName().equals("com.bravador.bdm")) {
                        myLog("TAG111", purchase.toString());
                        billProxy.onConsumeAsync(this, purchase);
                    }
                }

            } else {
                myLog("TAG111", billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            }
        }

        @Override
        public void onConsumeSus(String prepayId, Purchase purchase) {
            GoogleBillingListener.super.onConsumeSus(prepayId, purchase);
            myLog("TAG", "消费结束，处理自己的业务逻辑~~~"+ prepayId);
            try {
                JSONObject o = new JSONObject();
                o.put("prepay_id", prepayId);
                o.put("pid", purchase.getProducts().get(0));
                o.put("orderid", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                UnityPlayer.UnitySendMessage("GameSingleton", "PaySuccessCallback", o.toString());
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when already connected, so timer retries end once a connection holds. On
     * success it loads prices and replays owned purchases, so items that are bought but not yet
     * consumed are consumed and reported now.
     */
    private void startConn() {
        if (isReady()) return;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    myLog("TAG111", "连接成功，可以开始操作了~~~");
                    QueryAllProductInfo();
                    queryFailOrder("inapp");
                } else {
                    myLog("TAG111", billingResult.getDebugMessage());
                    // stopTimer clears isRunTimer and discards any pending retry, so the new retry
                    // is always scheduled. Setup failures wait 10000 ms, and disconnects wait 5000
                    // ms.
                    stopTimer();
                    startTimer(10000);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                myLog("TAG111", "连接失败");
                stopTimer();
                startTimer(5000);
            }
        });
    }

    /**
     * Shared with the retry task, which runs on the timer's own thread and calls startConn from
     * there.
     */
    private Timer timer;
    boolean isRunTimer = false;
    /**
     * True while a batched price query is running. QueryAllProductInfo refuses to start another,
     * and every end path of the batch chain resets it.
     */
    boolean isQueryProduct = false;
    /**
     * Maps product id to formatted price with spaces removed. It is rebuilt on each full query and
     * sent to Unity when the last batch completes.
     */
    public JSONObject productInfoJson;

    String productInfoStr;
    /**
     * Stores the product id list even when the client is not ready, so the query can run later
     * from a successful connection setup.
     */
    public void QueryProductInfo(String productStr){
        productInfoStr = productStr;
        QueryAllProductInfo();
    }

    /**
     * Expects a JSON array of product id strings. Returns without action when the list is missing
     * or empty, the client is not ready, or a query is already running; otherwise it resets
     * productInfoJson and starts at index 0.
     */
    void QueryAllProductInfo(){
       if(productInfoStr == null || productInfoStr.length() == 0 || !isReady() || isQueryProduct) return;
        try {
            isQueryProduct = true;
            JSONArray a = new JSONArray(productInfoStr);
            productInfoJson = new JSONObject();
            StartQueryAllProductInfo(a, 0);
        }
        catch( Exception e){
            e.printStackTrace();
            isQueryProduct = false;
        }
    }


    /**
     * Queries a[nCount] through a[nCount+14] and, from the async callback, calls itself with the
     * next start index, so batches run one after another. Example with 40 ids: batches start at 0,
     * 15 and 30; after the third, nextCount is 45, which is at least 40, so the collected prices
     * are sent.
     */
    void  StartQueryAllProductInfo(JSONArray a,int nCount)
    {
        try {
            // products are queried in batches of this size
            final int CNT = 15;
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            int i = nCount;
            for(; i < a.length() && i < nCount+CNT; ++i){
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(a.getString(i))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }
            final int nextCount = nCount + CNT;
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails d : productDetailsList) {
                        myLog("TAG111", d.toString());
                        try {
                            // Removes spaces, e.g. "US$ 1.99" becomes "US$1.99". A product with no
                            // one-time offer details throws here and is skipped without ending the
                            // batch.
                            productInfoJson.put(d.getProductId(), d.getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ",""));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(nextCount >= a.length()) {
                        // When no price was collected, Unity gets no AllProductInfoCallback at
                        // all, but the busy flag is still cleared.
                        if(productInfoJson.length() > 0) {
                            myLog("TAG111","广播");
                            UnityPlayer.UnitySendMessage("GameSingleton", "AllProductInfoCallback", productInfoJson.toString());
                        }
                        isQueryProduct = false;
                    }else{
                        StartQueryAllProductInfo(a, nextCount);
                    }
                }
                else{
                    myLog("TAG","code : " +billingResult.getResponseCode() + " message : "   + billingResult.getDebugMessage());
                    // A failed batch stops the chain. Prices from earlier batches are not sent,
                    // and they are not kept either, since the next full query creates a new
                    // object.
                    isQueryProduct = false;
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            isQueryProduct = false;
        }
    }

    /**
     * Schedules one startConn call after time milliseconds, and does nothing while a retry is
     * already pending. The task clears isRunTimer before reconnecting, so a later failure can
     * schedule again.
     */
    void  startTimer(long time){
        if(isRunTimer) return;
        isRunTimer = true;
        if(timer == null){
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isRunTimer = false;
                startConn();
            }
        }, time);
    }

    void  stopTimer(){
        // A cancelled java.util.Timer cannot schedule new tasks, so the reference is dropped and
        // startTimer creates a fresh one.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        isRunTimer = false;
    }

    /**
     * Ends the client's connection and cancels any pending reconnect retry.
     */
    public  void  endConn(){
        if (billingClient != null) {
            billingClient.endConnection();
        }
        stopTimer();
    }

    /**
     * Fetches the purchases the store still lists as owned for the given type and sends them
     * through the same consume path as new purchases, so an unconsumed purchase is consumed and
     * reported to Unity. Does nothing when the client is not ready, the list is null or the result
     * is not OK.
     */
    public void queryFailOrder(String type){
        if(billingClient == null || !isReady()) return;
        QueryPurchasesParams qp = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();
        billingClient.queryPurchasesAsync(qp, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                billingListenerImpl.onPurchasesUpdated(billingResult, list);
            }
        });
    }
}
