/*
 * Runs Facebook login for a Unity game and reports each outcome back to Unity. Init, guarded to
 * run once, activates app event logging, creates the callback manager and registers a login
 * callback. Login then starts a read-permission login for public_profile from the current Unity
 * activity. The host activity forwards its results to onActivityResult, and the callback manager
 * hands them to the registered callback. That callback sends a status JSON of type 1, 2 or 3 for
 * success, cancel and error to CallUniversalSdkMethod, plus the user id to LoginSuccessCallback on
 * success. Init must run before onActivityResult, since callbackManager is null until then.
 */
package com.gartaro.sdk;

import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookManager {
    private static FacebookManager instance;

    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

     /**
      * Set before any setup, so later Init calls return early even if the first one threw partway.
      */
     boolean isInit = false;
    public void Init(Application app) {
        if (isInit) return;
        isInit = true;

        AppEventsLogger.activateApp(app);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", "1");
                            UnityPlayer.UnitySendMessage("GameSingleton", "CallUniversalSdkMethod", json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The two try blocks are independent: if reading the access token
                            // fails here, the type 1 status has already been sent, but
                            // LoginSuccessCallback is skipped.
                            String user_id = AccessToken.getCurrentAccessToken().getUserId();
                            myLog("登录成功", user_id);

                            // nick and id are sent empty; the user id travels inside the nested
                            // access object, which carries type 2.
                            JSONObject loginResultes = new JSONObject();
                            loginResultes.put("nick", "");
                            loginResultes.put("id", "");

                            JSONObject access = new JSONObject();
                            access.put("type", "2");
                            access.put("userId", user_id);
                            loginResultes.put("access", access);
                            myLog("json数据", loginResultes.toString());
                            UnityPlayer.UnitySendMessage("GameSingleton", "LoginSuccessCallback", loginResultes.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        myLog("登录取消", "");
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", "2");
                            UnityPlayer.UnitySendMessage("GameSingleton", "CallUniversalSdkMethod", json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        myLog("登录失败", exception.toString());

                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", "3");
                            json.put("msg", exception.toString());
                            UnityPlayer.UnitySendMessage("GameSingleton", "CallUniversalSdkMethod", json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private CallbackManager callbackManager;

    public void Login() {
        myLog("开始登录", "");
        // Clears any current session first, so each Login starts a fresh login flow instead of
        // keeping the previous user.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
                UnityPlayer.currentActivity,
                Arrays.asList("public_profile"));
    }

    /**
     * The host activity must forward its results here; the login callback only receives its result
     * through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void myLog(String TAG, String msg) {
    }
}
