/*
 * Checks the start screen and the system helpers of ThirdPtfMgr and SysServer on a fresh
 * MainActivity. It covers the splash's size and image, the channel and language values, opening
 * other apps and a web page, offering an APK for install, and restarting through an alarm. Each
 * test reads Robolectric's record of started activities, alarms and views.
 */
package com.gartaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talletra.sdk.SysServer;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class StartAndSystemTest extends GameTestBase {

    @Test
    public void splashCoversTheUnityViewUntilHidden() {
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView splash = (ImageView) player.getChildAt(0);
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics include the system bars, so the splash must cover the whole display and not
        // just the app window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels, splash.getLayoutParams().width);
        assertEquals(real.heightPixels, splash.getLayoutParams().height);
        int id = activity.getResources().getIdentifier("unity_static_splash", "drawable", activity.getPackageName());
        // getCreatedFromResId tells which drawable resource the background was made from.
        assertEquals(id, shadowOf(splash.getBackground()).getCreatedFromResId());

        StartView.HideView();
        // Hiding removes the splash view itself rather than making it invisible.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void channelAndLanguage() {
        assertEquals("1010_0", ThirdPtfMgr.GetChannelID());
        assertEquals("google", ThirdPtfMgr.GetThirdPtfDir());
        Locale before = Locale.getDefault();
        // The language comes from the default Locale as a language tag. The old Locale is restored
        // in finally so that later tests keep theirs.
        Locale.setDefault(Locale.forLanguageTag("pt-BR"));
        try {
            assertEquals("pt-BR", ThirdPtfMgr.GetLanguageType());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void openAppsStartAViewIntentForThatApp() {
        ThirdPtfMgr.OpenWhatcha("5511999");
        assertStarted("https://api.whatsapp.com/send?phone=5511999", "com.whatsapp");
        ThirdPtfMgr.OpenTelegram("42");
        assertStarted("tg://openmessage?user_id=42", "org.telegram.messenger");
        ThirdPtfMgr.OpenThirdApp("line://ti/p/abc", "jp.naver.line.android");
        assertStarted("line://ti/p/abc", "jp.naver.line.android");

        // An app that is not installed is not thrown to the game.
        shadowOf(activity.getApplication()).checkActivities(true);
        ThirdPtfMgr.OpenThirdApp("line://ti/p/abc", "jp.naver.line.android");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertStarted(String uri, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals(packageName, intent.getPackage());
    }

    @Test
    public void webViewShowsThePageFullScreenAndCloses() {
        String url = "https://game-host.example/notice.html";
        ThirdPtfMgr.OpenWebView(url);
        // ThirdPtfMgr keeps the open dialog in builder and the page address in mOpenUrl, and the
        // test reads both directly.
        MyDialog dialog = ThirdPtfMgr.builder;
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(url, ThirdPtfMgr.mOpenUrl);

        ThirdPtfMgr.CloseWebView();
        assertFalse(dialog.isShowing());
        // Closing also pauses the WebView and clears builder, so the next OpenWebView builds a new
        // dialog.
        assertTrue(shadowOf(page).wasOnPauseCalled());
        assertNull(ThirdPtfMgr.builder);

        ThirdPtfMgr.OpenWebView(url + "?again");
        // The WebView is looked up again because it belongs to the new dialog.
        page = (WebView) ((ViewGroup) ThirdPtfMgr.builder.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(ThirdPtfMgr.builder.isShowing());
        assertEquals(url + "?again", shadowOf(page).getLastLoadedUrl());
        ThirdPtfMgr.CloseWebView();
    }

    @Test
    public void installApkOffersTheDownloadThroughTheFileProvider() {
        SysServer.InstallAPK(new File(activity.getFilesDir(), "update/bdm.apk").getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file under filesDir becomes a content URI under the app's file provider authority,
        // so the installer reads it through the read grant and not through a file path.
        assertEquals("content://com.bravador.bdm.fileprovider/files/update/bdm.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String outside = new File(activity.getCacheDir(), "bdm.apk").getPath();
        // A file outside the provider's configured paths, here in the cache dir, makes the URI
        // lookup throw, and InstallAPK lets that exception out.
        assertThrows(IllegalArgumentException.class, () -> SysServer.InstallAPK(outside));
    }

    @Test
    public void restartSetsAnAlarmWithTheLaunchIntentAndFinishes() {
        long before = System.currentTimeMillis();
        SysServer.doRestart(10);
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Bracketing by the times before and after the call allows for however long doRestart
        // takes. The alarm is expected 50 ms after the call.
        assertTrue(alarm.triggerAtTime >= before + 50 && alarm.triggerAtTime <= after + 50);
        assertTrue(alarm.operation.isImmutable());
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
