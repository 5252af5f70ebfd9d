/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api), not served here.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final ProductDetails product;
    private final String packageName;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(ProductDetails product, String packageName, String purchaseToken,
            String obfuscatedAccountId, String obfuscatedProfileId) {
        this.product = product;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, where a purchase may also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product.getProductId());
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
