/*
 * Wraps the AppsFlyer SDK for a Unity game: initAppsflyer sets up attribution tracking and
 * logEvent forwards named in-app events. Conversion data from the SDK is logged, tagged and sent
 * back to Unity as JSON through UnitySendMessage. Both methods share the context read from
 * UnityPlayer.currentActivity once, when the singleton is constructed, and reuse it on every call.
 */
package com.gartaro.sdk;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerManager {

    private static AppsflyerManager instance;

    /**
     * Creates the instance on first call; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static AppsflyerManager getInstance() {
        if (instance == null) {
            synchronized (AppsflyerManager.class) {
                if (instance == null) {
                    instance = new AppsflyerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Captured once at construction and never refreshed, so a later change of the Unity activity
     * is not seen here.
     */
    private Context context = UnityPlayer.currentActivity;
    /**
     * Makes initAppsflyer run its setup at most once. It is set before any SDK call, so a later
     * call returns early even if the first setup threw partway.
     */
    boolean isInit = false;

    public void initAppsflyer(String afDevKey) {
        if (isInit) return;
        isInit = true;
        myLog("", "initAppsflyer");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    myLog("", "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                String status = conversionData.get("af_status").toString();

                // Only a Non-organic status leads to the is_first_launch check; every other status
                // is logged as organic.
                if (status.equals("Non-organic")) {
                    if (conversionData.get("is_first_launch").toString().equals("true")) {
                        myLog("", "Conversion: First Launch");
                    } else {
                        myLog("", "Conversion: Not First Launch");
                    }
                } else {
                    myLog("", "Conversion: This is an organic install.");
                }


                // Adds my_event_type with the value 1 to the map the SDK passed in, so Unity
                // receives it alongside the attribution fields.
                conversionData.put("my_event_type", "1");
                JSONObject json = new JSONObject(conversionData);
                myLog("json", json.toString());
                // Sends the whole map, serialised as one JSON string, to the GeneralInfoCallback
                // method of the GameSingleton object in Unity.
                UnityPlayer.UnitySendMessage("GameSingleton", "GeneralInfoCallback", json.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                myLog("", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                myLog("", "onAppOpenAttribution: This is fake call.");
            }


            @Override
            public void onAttributionFailure(String errorMessage) {
                myLog("", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the dev key and the conversion listener before start sends the launch
        // request, whose outcome the listener below reports.
        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, context);

        AppsFlyerLib.getInstance().start(context, afDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                myLog("", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int i, String s) {
                myLog("", "Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }


    /**
     * Parses eventValues as a JSON object and copies its top-level keys into a map; for example
     * {"level":3} becomes a map with level mapped to 3. Null or empty input sends the event with
     * an empty map, and invalid JSON throws before the event is sent.
     */
    public void logEvent(String eventName, String eventValues) {
        try {
            Map<String, Object> eventValuesObject = new HashMap<String, Object>();

            if (eventValues != null && !eventValues.isEmpty()) {
                JSONObject json = new JSONObject(eventValues);
                Iterator<String> it = json.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    eventValuesObject.put(key, json.get(key));
                }
            }

            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValuesObject,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            myLog("", "Event sent successfully");
                        }

                        @Override
                        public void onError(int i, String s) {
                            myLog("", "Event failed to be sent:\n" +
                                    "Error code: " + i + "\n"
                                    + "Error description: " + s);
                        }
                    });
        } catch (Exception e) {
            // Any parse or SDK exception is printed and swallowed, so the caller gets no failure
            // signal.
            e.printStackTrace();
        }
    }

    void myLog(String TAG, String msg) {
    }
}
