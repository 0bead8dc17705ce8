/*
 * Loads one banner ad into a given SASBannerView and, once the ad server answers, swaps visibility
 * between the banner's parent layout and a set of fallback views. The view-taking constructor
 * stores the banner, parent and views, fits a rotating loader view, then starts the load at once.
 * Either callback posts a Runnable to mHandler with a 500 ms delay. On success it hides the
 * fallback views and shows the parent; on failure it shows the views and makes the parent
 * INVISIBLE.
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

public class NativeAdLayoutBanner extends LinearLayout {

    private static String LOG_TAG = NativeAdLayoutBanner.class.getName();
    private SASBannerView mBannerView;
    private Context mContext;
    private RelativeLayout mParentLayout;

    /**
     * mHandler is used for timers execution on UI Thread
     */
    private final Handler mHandler = new Handler();
    private SASAdView.AdResponseHandler bannerResponseHandler;
    /**
     * Views kept in the opposite visibility state to mParentLayout after each response; empty if
     * none were passed.
     */
    private List<View> listViewsHide;

    /**
     * Inflation constructor: sets no fields and starts no load, so onDestroyBanner is only usable
     * on instances built with the constructor below.
     */
    public NativeAdLayoutBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NativeAdLayoutBanner(Context context, SASBannerView mBannerView, RelativeLayout parent, View... viewsToHide) {
        super(context);
        initBannerView(context, mBannerView, parent, viewsToHide);
    }

    private void initBannerView(Context context, SASBannerView mBannerView, RelativeLayout parent, View... viewsToHide) {
        mContext = context;
        this.mBannerView = mBannerView;
        mParentLayout = parent;
        listViewsHide = new ArrayList<>();
        // A null varargs array leaves the list empty; the callbacks then only toggle the parent.
        if (viewsToHide != null)
            for (View v : viewsToHide)
                listViewsHide.add(v);

        // sets the Loader View that will display during the banner fetching
        SASRotatingImageLoader loaderView = new SASRotatingImageLoader(context);
        // ARGB black at alpha 0x66 (102 of 255, about 40 %), so the content behind shows through
        // while loading.
        loaderView.setBackgroundColor(0x66000000);
        mBannerView.setLoaderView(loaderView);

        bannerResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Banner Smartphone loading completed");

                // Handler() binds to the looper of the thread that built this layout, so the
                // visibility changes run there, 500 ms after the SDK reports, whatever thread
                // calls back.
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
                Log.i("Sample", "Banner Smartphone loading failed: " + e.getMessage());

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (View v : listViewsHide)
                            v.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the parent's space in the layout; the tablet variant
                        // uses GONE here instead.
                        mParentLayout.setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }
        };

        // Called last, because both callbacks read mParentLayout and listViewsHide, which must
        // already be set.
        mBannerView.loadAd(105270, "665327", 19081,true, "", bannerResponseHandler);
    }

    /**
     * Only destroys the SDK banner; Runnables still queued on mHandler are not removed, so one may
     * still run after this.
     */
    public void onDestroyBanner() {
        mBannerView.onDestroy();
    }
}
