package com.lordatra.smi.net;

import android.content.Context;
import android.webkit.WebView;

/**
 * Points the app's HTTP stack (which the web view's requests use) at the SDK's local proxy, and
 * back to direct connections.
 */
public final class WebViewProxy {
    private static final String[] SCHEMES = {"http", "https"};

    private WebViewProxy() {
    }

    public static boolean setProxy(Context context, WebView view, String host, int port) {
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        return true;
    }

    public static void clearProxy(Context context, WebView view) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
