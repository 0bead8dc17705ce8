/*
 * Stand-in for Smart AdServer's ad view (an ad service, not rebuilt here). It loads no ad: each
 * request is answered on the main thread with adLoadingFailed, naming the placement it was asked for,
 * and its state never changes, so state listeners are kept but never called.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {
    private static String baseUrl = "";

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    /** Changes of an ad view's state (0 expanded, 1 default, 2 hidden). */
    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static final class StateChangeEvent {
        private final int type;

        StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final java.util.List<OnStateChangeListener> stateListeners = new java.util.ArrayList<>();

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void enableLogging() {
    }

    public void setLoaderView(View loaderView) {
        removeAllViews();
        if (loaderView != null) {
            addView(loaderView);
        }
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateListeners.add(listener);
    }

    /** Releases the view; no ad was shown, so no state changes. */
    public void onDestroy() {
        removeAllViews();
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler) {
        final Exception noAd = new Exception("No ad from " + baseUrl + " for site " + siteId + ", page " + pageId
                + ", format " + formatId + ", target " + target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (handler != null) {
                    handler.adLoadingFailed(noAd);
                }
            }
        });
    }
}
