/*
 * Shows a full-screen splash image over the Unity player and removes it later. ShowView adds an
 * ImageView sized to the display's real pixel size, using the drawable named unity_static_splash;
 * HideView removes it on the UI thread and clears both static references.
 */
package com.gartaro.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class StartView {

    static UnityPlayer _unityPlayer = null;
    static ImageView _bgView = null;

    /**
     * Captured once, when the class is first used, so it stays the activity that was current at
     * that moment.
     */
    private static Activity mActivity = UnityPlayer.currentActivity;

    /**
     * Not posted to the UI thread, so callers must already be on it, because the view is added to
     * the player directly.
     */
    public static void ShowView(UnityPlayer player) {
        _unityPlayer = player;
        _bgView = new ImageView(mActivity);
        int img = mActivity.getResources().getIdentifier("unity_static_splash", "drawable", mActivity.getPackageName() );
        _bgView.setBackgroundResource(img);
        DisplayMetrics rt = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(rt);
        _bgView.setLayoutParams(new LinearLayout.LayoutParams(rt.widthPixels, rt.heightPixels));
        _unityPlayer.addView(_bgView);
    }


    public static void HideView(){
        if(_bgView != null && _unityPlayer != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _unityPlayer.removeView(_bgView);
                    _unityPlayer = null;
                    _bgView = null;
                }
            });
        }
    }

}
