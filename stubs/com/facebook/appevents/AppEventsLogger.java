/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): activating the app
 * only records it, as a Log line under tag "Facebook".
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("Facebook", "activateApp " + application.getPackageName());
    }
}
