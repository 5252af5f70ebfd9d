/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login): this project reads nothing from
 * it (the user id comes from the current AccessToken).
 */
package com.facebook.login;

public class LoginResult {
}
