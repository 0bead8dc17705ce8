/*
 * Checks that tracking stores one audience for the ad module, and that loadAd builds each request
 * from the configured placement with the audience as a target. The stub serves no ad, so each
 * handler's failure message shows what was asked for, and the test asserts on that text.
 */
package br.com.quadevo.mdm.libs.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.MDMCore;

/** The ad module reads its placements and targets the stored audiences. */
public class MDMAdTest extends MDMTestSupport {

    @Test
    public void loadAdAsksForTheConfiguredPlacementWithAudienceTargets() throws Exception {
        final List<String> answers = new ArrayList<>();
        SASAdView.AdResponseHandler handler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                answers.add("completed");
            }

            @Override
            public void adLoadingFailed(Exception e) {
                answers.add(e.getMessage());
            }
        };
        // The track (with no callback) fills the audiences, and the ad module reads its
        // placements. One settle waits for both.
        MDMCore.track(null, context);
        MDMAd.start(context);
        settle();
        assertEquals(1, MDMAd.getAudiences(context).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner and the interstitial use different positions, which map to different formats.
        MDMAd.loadAd(activity, new SASBannerView(activity), true, "TOP", "ROS", handler);
        MDMAd.loadAd(activity, new SASInterstitialView(activity), true, "INTERSTITIAL", "ROS", handler);
        // The handlers run on the main looper. Answers arrive in load order: index 0 is the
        // banner, index 1 the interstitial.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No ad from https://ads.mysdk.example for site 104808, page 663262, format 15140, target mdm=7;", answers.get(0));
        // Only the format is checked for the interstitial; its full message is printed if the
        // assertion fails.
        assertTrue(answers.get(1), answers.get(1).contains("format 12167,"));
    }
}
