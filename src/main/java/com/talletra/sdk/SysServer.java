/*
 * Static helpers for Unity code, both acting on the Unity player's current activity: one schedules
 * a relaunch of the app's launch intent and then ends the process, the other opens the system
 * installer on an APK path. The activity is read once, when the class loads.
 */
package com.talletra.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SysServer {

	private static Activity mActivity = UnityPlayer.currentActivity;

	//重启活动
	public static void doRestart(int ms) {
		// Delays under 50 ms are raised to 50, so 10 becomes 50.
		if(ms < 50)
			ms = 50;
		Log.d("Unity", "========restart " + ms);
		Intent i = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(mActivity, 0, i, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		// The alarm must be registered before the process is killed below, or nothing relaunches
		// the app.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + ms, restartIntent);
		mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 安装apk，Android 7.0 及以上使用 FileProvider
    public static void InstallAPK(String apkPath) {
		Log.d("Unity", "apkPath = " + apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 兼容Android 7.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.d("Unity", "InstallAPK0");
			//授予程序访问Uri指定的FileProvider的读取权限
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Log.d("Unity", "InstallAPK1");
			// getUriForFile throws IllegalArgumentException unless this authority matches a
			// declared provider covering the path.
			Uri apkUri = FileProvider.getUriForFile(mActivity, "com.bravador.bdm.fileprovider", new File(apkPath));
			Log.d("Unity", "InstallAPK2");
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			Log.d("Unity", "InstallAPK3");
		} else {
			Log.d("Unity", "InstallAPK11");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("Unity", "InstallAPK12");
			Uri apkUri = Uri.fromFile(new File(apkPath));
			Log.d("Unity", "InstallAPK13");
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			Log.d("Unity", "InstallAPK14");
		}
		Log.d("Unity", "InstallAPK22");
		mActivity.startActivity(intent);
		Log.d("Unity", "InstallAPK23");
    }
}
