/*
 * Declares two public string constants that other code reads by name.
 */
package com.gartaro.sdk;

public class Constants {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
}
