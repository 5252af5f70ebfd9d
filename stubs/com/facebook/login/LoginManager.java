/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that can't
 * run here. The login screen is not built: it is asked for with startActivityForResult, and its
 * answer comes back through the hosting activity's onActivityResult to the CallbackManager:
 * RESULT_OK with EXTRA_USER_ID signs that user in, EXTRA_ERROR is an error, anything else a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && userId != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(userId));
                // LoginResult is empty here; Facebook's carries the new access token.
                callback.onSuccess(new LoginResult());
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * Only clears the token, while Facebook's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Facebook throws here for publish permissions; this stub passes any along.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
