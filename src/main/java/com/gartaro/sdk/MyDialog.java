/*
 * Wraps any one view in a dialog styled by the platform's black full-screen theme without a title
 * bar, with the theme set before the content.
 */
package com.gartaro.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A full-screen dialog holding one view (the web page of ThirdPtfMgr.OpenWebView).
 */
public class MyDialog extends Dialog {
    public MyDialog(Context context, View content) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(content);
    }
}
