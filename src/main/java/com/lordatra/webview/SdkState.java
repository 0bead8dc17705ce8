package com.lordatra.webview;

/**
 * Implemented by the activity that hosts a LordaTraWebView, which then knows the control is hosted
 * by an SDK-aware screen.
 */
public interface SdkState {
}
