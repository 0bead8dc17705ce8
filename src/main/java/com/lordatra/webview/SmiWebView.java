package com.lordatra.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The base of the SDK's web view control: a plain WebView.
 */
public class SmiWebView extends WebView {

    SmiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
