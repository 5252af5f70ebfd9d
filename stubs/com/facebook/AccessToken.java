/*
 * Stand-in for the Facebook SDK's access token (com.facebook), a sign-in service that can't run
 * here: the signed-in user's id, no more.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String userId;

    /**
     * Facebook's own constructor also requires token and app id.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
