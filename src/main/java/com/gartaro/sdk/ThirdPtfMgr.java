/*
 * Static entry points that pass requests on to the billing manager and the other SDK managers,
 * open a dialog holding a WebView, and launch other apps by URI. Calls that touch views or create
 * the billing client are posted to the activity's UI thread. SDKInit must run before Pay can
 * succeed, because it creates the billing client.
 */
package com.gartaro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class ThirdPtfMgr {
    /**
     * Index 0 is the channel id and index 1 the platform directory name, returned by the two
     * getters below.
     */
    private static String[] channelInfo = {"1010_0", "google"};

    private static Activity mActivity = UnityPlayer.currentActivity;

    public static String GetChannelID(){
        return  channelInfo[0];
    }

    public static String GetThirdPtfDir(){
        return  channelInfo[1];
    }

    public static void ExitGame(){

    }

    /**
     * On API 21 and later this gives a BCP 47 tag such as "en-US"; older versions give the Locale
     * string form such as "en_US".
     */
    public static String GetLanguageType(){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return Locale.getDefault().toLanguageTag();
            }
            return Locale.getDefault().toString();
    }

    /**
     * When the billing connection is not ready, this shows a short toast instead of paying;
     * otherwise the payment JSON goes to GoogleBillingManager.Pay.
     */
    public static void Pay(final String strJson){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!GoogleBillingManager.getInstance().isReady()){
                    Toast.makeText(mActivity, "The payment environment is not initialized！", Toast.LENGTH_SHORT).show();
                    return;
                }
                GoogleBillingManager.getInstance().Pay(strJson);
            }
        });
    }

    public static void QueryProductInfo(String strproductInfo){
        GoogleBillingManager.getInstance().QueryProductInfo(strproductInfo);

    }

    /**
     * Loads url with JavaScript enabled inside a new MyDialog. resumeTimers is needed because
     * CloseWebView calls pauseTimers, which pauses timers for all WebViews in the process.
     */
    public static void OpenWebView(final String url){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpenUrl = url;
                webView = new WebView(mActivity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.resumeTimers();
                webView.loadUrl(url);
                builder = new MyDialog(mActivity, webView);
                builder.show();
            }
        });
    }

    private static WebView webView;
    public static MyDialog builder;
    /**
     * Cancels the dialog and pauses the last WebView. The WebView reference is kept, and the next
     * OpenWebView replaces it.
     */
    public static void CloseWebView(){
        if(builder != null){
            builder.cancel();
            builder = null;
       }
        if(webView != null ){
            webView.onPause();
            webView.pauseTimers();
        }

    }

    public static String mOpenUrl = "";
    public static boolean _isCloseWeb;
    public static void OpenWhatcha(String phone)
    {
        try
        {
            Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
            whatsAppIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phone));
            whatsAppIntent.setPackage("com.whatsapp");
            mActivity.startActivity(whatsAppIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OpenTelegram(String userid) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tg://openmessage?user_id="+userid));
            intent.setPackage("org.telegram.messenger");
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setPackage limits the intent to packageName. When that app is absent, startActivity throws
     * and the exception is only printed. OpenWhatcha and OpenTelegram follow the same pattern with
     * fixed URIs and packages.
     */
    public static void OpenThirdApp(String strUri, String packageName)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUri));
            intent.setPackage(packageName);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always queries the "inapp" type, whatever productType holds.
     */
    public static void queryFailOrder(String productType){
        GoogleBillingManager.getInstance().queryFailOrder("inapp");
    }

    public static void AppsflyerLogEvent(String id,String content){
        AppsflyerManager.getInstance().logEvent(id,content);
    }


    public static void InitAppsflyer(String devKey){
        AppsflyerManager.getInstance().initAppsflyer(devKey);
    }

    /**
     * Creates the billing client on the UI thread, which also starts its connection, then passes
     * the application to FacebookManager.Init.
     */
    public static void SDKInit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

        GoogleBillingManager.getInstance().createClient(mActivity);


        FacebookManager.getInstance().Init(mActivity.getApplication());

            }
        });

    }

    public static void FacebookLogin(String str){
        FacebookManager.getInstance().Login();
    }

    public static void ShowLoginView(int nType)
    {

    }

    public static void ReportRoleInfo(String strJson)
    {

    }

    public static String GetWebUrl(){
        return "http://game-host.example/LuaFrameworkGoogle2/";
    }
}
