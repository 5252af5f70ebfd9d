/*
 * Before each test, builds MainActivity, points the statics that hold the activity at it, clears
 * the SDK singletons and then finishes startup. The helpers read what the game would get from the
 * log tag Unity, where each message to GameSingleton appears as a method name followed by a JSON
 * object. idle() runs the main looper that delivers the posted answers.
 */
package com.gartaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talletra.sdk.SysServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test is a fresh start of the game: MainActivity is started, the classes that keep the
 * current activity from their loading see this one, and the SDK singletons are new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        for (Class<?> c : new Class<?>[] {StartView.class, ThirdPtfMgr.class, SysServer.class}) {
            // This is done before setup(), which runs onCreate and with it StartView.ShowView, so
            // that code already finds this activity.
            setStatic(c, "mActivity", activity);
        }
        for (Class<?> c : new Class<?>[] {GoogleBillingManager.class, FacebookManager.class, AppsflyerManager.class}) {
            // Clearing each instance field keeps manager state from carrying over between tests.
            setStatic(c, "instance", null);
        }
        controller.setup();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // A renamed field makes this throw NoSuchFieldException, which fails every test at setup.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages of one method that the game received, oldest first. */
    protected static List<JSONObject> received(String method) throws Exception {
        String prefix = "UnitySendMessage GameSingleton " + method + " ";
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A payload that is not a JSON object throws here and fails the test.
            if (item.msg.startsWith(prefix)) messages.add(new JSONObject(item.msg.substring(prefix.length())));
        }
        return messages;
    }

    protected static JSONObject last(String method) throws Exception {
        List<JSONObject> messages = received(method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
