/*
 * Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient.api), not served here.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
