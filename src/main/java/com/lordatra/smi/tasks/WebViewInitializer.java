/*
 * Creates a WebView for AppLog, lets AppLog prepare it for a result, and shows the status
 * notification when preparation succeeds.
 */
package com.lordatra.smi.tasks;

import android.content.Context;
import android.webkit.WebView;

import com.lordatra.smi.SmiResult;
import com.lordatra.smi.StatusNotifier;

final class WebViewInitializer implements Runnable {
    final Context context;
    final AppLog owner;
    final SmiResult result;

    WebViewInitializer(Context context, AppLog owner, SmiResult result) {
        this.context = context;
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Stored before prepareWebView runs, replacing any earlier WebView.
        AppLog.webView = new WebView(this.context);
        if (AppLog.prepareWebView(this.context, this.owner, this.result)) {
            // The result is handed to StatusNotifier before the status text is displayed.
            StatusNotifier.setResult(this.result);
            StatusNotifier.display(this.owner.getStatusText());
        }
    }
}
