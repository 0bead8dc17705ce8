/*
 * Tablet twin of the phone banner layout: fills a given SASBannerView and, after the ad server's
 * answer, flips visibility between the banner's parent and a set of fallback views. The
 * view-taking constructor stores its arguments, sets a rotating loader view and starts the load at
 * once. Each callback waits 500 ms on mHandler before acting. Success hides the fallback views and
 * shows the parent; failure shows the views and sets the parent to GONE. The loadAd call differs
 * from the phone class only in its third argument.
 */
package com.galrevik.fm.br.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLayoutBannerTablet extends LinearLayout {

    private static String LOG_TAG = NativeAdLayoutBannerTablet.class.getName();
    private SASBannerView mBannerView;
    private Context mContext;
    private RelativeLayout mParentLayout;

    /**
     * mHandler is used for timers execution on UI Thread
     */
    private final Handler mHandler = new Handler();
    private SASAdView.AdResponseHandler bannerResponseHandler;
    /**
     * Fallback views; each response sets them to the opposite of the parent's visibility.
     */
    private List<View> listViewsHide;

    /**
     * Layout-inflation path: sets no fields and loads nothing, so onDestroyBanner needs the other
     * constructor.
     */
    public NativeAdLayoutBannerTablet(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NativeAdLayoutBannerTablet(Context context, SASBannerView mBannerView, RelativeLayout parent, View... viewsToHide) {
        super(context);
        initBannerView(context, mBannerView, parent, viewsToHide);
    }

    private void initBannerView(Context context, SASBannerView mBannerView, RelativeLayout parent, View... viewsToHide) {
        mContext = context;
        this.mBannerView = mBannerView;
        mParentLayout = parent;
        listViewsHide = new ArrayList<>();
        // A null varargs array gives an empty list, and the callbacks then only change the parent.
        if (viewsToHide != null)
            for (View v : viewsToHide)
                listViewsHide.add(v);

        // sets the Loader View that will display during the banner fetching
        SASRotatingImageLoader loaderView = new SASRotatingImageLoader(context);
        // Semi-transparent black (alpha 0x66 of 0xFF) behind the spinner while the banner loads.
        loaderView.setBackgroundColor(0x66000000);
        mBannerView.setLoaderView(loaderView);

        bannerResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Banner tablet loading completed");

                // The delay is posted to the looper of the thread that created this view, so view
                // updates happen there, not on the SDK's callback thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (View v : listViewsHide)
                            v.setVisibility(View.INVISIBLE);
                        mParentLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Banner tablet loading failed: " + e.getMessage());

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (View v : listViewsHide)
                            v.setVisibility(View.VISIBLE);
                        // GONE frees the parent's layout space, so the fallback views can take it.
                        mParentLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        };

        // Runs last, once mParentLayout and listViewsHide exist for the callbacks.
        mBannerView.loadAd(105270, "665327", 23485,true, "", bannerResponseHandler);
    }

    /**
     * Must follow the view-taking constructor; delayed Runnables on mHandler stay queued.
     */
    public void onDestroyBanner() {
        mBannerView.onDestroy();
    }
}
