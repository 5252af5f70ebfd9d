/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), an ad-attribution service that can't run here.
 * start answers the request listener, then hands the conversion listener this install's data:
 * an organic install, first launch only on the first start (kept in SharedPreferences).
 * logEvent records each event as a Log line under tag "AppsFlyer": its name and its values as JSON.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    /**
     * Dev key and context are ignored, where the AppsFlyer SDK needs the dev key.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    /**
     * Never fails or calls onError here, unlike the AppsFlyer SDK's start.
     */
    public void start(final Context context, String devKey, final AppsFlyerRequestListener listener) {
        main.post(() -> {
            listener.onSuccess();
            SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
            boolean firstLaunch = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).apply();
            if (conversionListener == null) return;
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversionData);
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
            final AppsFlyerRequestListener listener) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + new JSONObject(eventValues));
        main.post(listener::onSuccess);
    }
}
