/*
 * Plays a sample session and prints it, rather than asserting results. MainActivity starts, the
 * game's SDK calls follow in order, and after each call the new messages to the game are printed.
 * SDKInit comes before the billing and login calls, and HideView comes last, so that the splash is
 * shown at the start and gone at the end.
 */
package com.gartaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: MainActivity under Robolectric, then the calls that the game's scripts make,
 * printing each message that the game receives. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * How many Unity log entries have been looked at so far, so that each call prints only the
     * messages it caused.
     */
    private int printed;

    @Test
    public void play() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The splash is the Unity view's only child until HideView removes it.
        System.out.println("MainActivity started, splash shown: " + (player.getChildCount() == 1));
        call("SDKInit()", ThirdPtfMgr::SDKInit);
        call("QueryProductInfo([gem1, gold2])",
                () -> ThirdPtfMgr.QueryProductInfo("[\"com.bravador.bdm.gem1\",\"com.bravador.bdm.gold2\"]"));
        call("Pay(gem1), the player leaves it unpaid",
                () -> ThirdPtfMgr.Pay("{\"pid\":\"com.bravador.bdm.gem1\",\"uid\":\"1001\",\"orderid\":\"A1\"}"));
        call("InitAppsflyer(devKey)", () -> ThirdPtfMgr.InitAppsflyer("example-dev-key"));
        call("FacebookLogin(), the player signs in as 1001", () -> {
            ThirdPtfMgr.FacebookLogin("");
            Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                    new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1001"));
        });
        call("HideView()", StartView::HideView);
        System.out.println("splash shown: " + (player.getChildCount() == 1));
    }

    private void call(String name, Runnable call) {
        System.out.println("game calls " + name);
        call.run();
        // Runs the work that the call posted to the main looper, such as billing answers, before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            String msg = logs.get(printed).msg;
            // 17 is the length of "UnitySendMessage ", which leaves the object, the method and the
            // JSON.
            if (msg.startsWith("UnitySendMessage ")) System.out.println("  game receives " + msg.substring(17));
        }
    }
}
