/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (com.appsflyer.attribution).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
