/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), not served
 * here. It works like the store from its own state: the products come from products.tsv beside
 * it, answers arrive on the main looper after the call returns, and a billing flow ends unpaid
 * (USER_CANCELED) unless a test's own call to payNextFlow made it paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * The products come from products.tsv, one tab-separated id, type and price per line, whereas
     * the real client asks the Play Store.
     */
    private static final Map<String, ProductDetails> STORE = new LinkedHashMap<>();

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split("\t");
                if (fields.length == 3) STORE.put(fields[0], new ProductDetails(fields[0], fields[1], fields[2]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean failNextSetup;
    private static boolean payNextFlow;
    private static boolean cutNextFlowShort;

    /** Test hook: the next connection's setup fails. */
    public static void failNextSetup() {
        failNextSetup = true;
    }

    /** Test hook: the next billing flow is paid; cutShort: the app is not told, as if the flow were cut short. */
    public static void payNextFlow(boolean cutShort) {
        payNextFlow = true;
        cutNextFlowShort = cutShort;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    /**
     * Purchases live only in this instance, so a new client sees none of them. On Play, unconsumed
     * purchases stay owned by the account.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private volatile boolean ready;
    private volatile boolean closed;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient(context);
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builder and client are one object here, unlike Play Billing's separate
     * BillingClient.Builder.
     */
    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        final boolean fail = failNextSetup;
        failNextSetup = false;
        if (closed) {
            main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Client is already closed and can't be reused")));
            return;
        }
        main.post(() -> {
            ready = !fail;
            listener.onBillingSetupFinished(fail
                    ? new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing service unavailable")
                    : new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /** Closes the client for good: a closed client can't connect again. */
    public void endConnection() {
        ready = false;
        closed = true;
    }

    /** Test hook: the billing service drops the connection. */
    public void disconnect() {
        ready = false;
        main.post(stateListener::onBillingServiceDisconnected);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = STORE.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) found.add(details);
        }
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen is shown. payNextFlow decides the outcome instead of the player, and a
     * paid flow buys only the first product.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        final boolean paid = payNextFlow;
        final boolean told = !cutNextFlowShort;
        payNextFlow = false;
        cutNextFlowShort = false;
        main.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            Purchase purchase = new Purchase(params.productDetailsParamsList.get(0).productDetails,
                    context.getPackageName(), UUID.randomUUID().toString(),
                    params.obfuscatedAccountId, params.obfuscatedProfileId);
            purchases.add(purchase);
            if (told) {
                List<Purchase> updated = new ArrayList<>();
                updated.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), updated);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(() -> {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchases.remove(purchase);
                    listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                    return;
                }
            }
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        main.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.product.productType.equals(params.productType)) owned.add(purchase);
            }
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
        });
    }
}
