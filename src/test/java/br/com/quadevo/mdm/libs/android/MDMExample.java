/*
 * Walks through the library as an app would, under Robolectric against the stub backend. It starts
 * the bundle and asks for the backend handshake. It then sets a user id, an email and a custom
 * value, tracks, and prints the puid and audiences. Finally it loads a banner and prints how
 * loading ended. Nothing is asserted; the output is only printed.
 */
package br.com.quadevo.mdm.libs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.com.quadevo.mdm.libs.android.ad.MDMAd;
import br.com.quadevo.mdm.libs.android.bundle.MDMBundle;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMInitializable;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.http.RunOnTrackFinishes;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;

/**
 * The MDM library as an app uses it, against the stub backend: start it, set user data, track,
 * load a banner, and print what came back. Run: mvn -B test -Dtest=MDMExample
 */
public class MDMExample extends MDMTestSupport {

    @Test
    public void run() throws Exception {
        // The activity is taken through its full lifecycle because the banner view and loadAd need
        // a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MDMBundle.start(context, new MDMInitializable() {
            @Override
            public void onFinished() {
                System.out.println("MDM started");
            }
        });
        MDMCore.askBackendPermissionToStartService(context, new PermissionResponse() {
            @Override
            public void onFinished(Boolean result) {
                System.out.println("Handshake result (act): " + result);
            }
        });
        // Callbacks come from the library's background executor and the main thread, so each step
        // is settled before the next one relies on its result.
        settle();

        MDMCore.setExternalId("ouvinte-123", context);
        MDMCore.setPUE("ouvinte@radio.example", context);
        MDMCore.setData("team", "Flamengo", false, context);
        MDMCore.track(new RunOnTrackFinishes() {
            @Override
            public void onFinished(List<MDMAudience> audiences) {
                // The user is read inside the callback, after tracking has finished.
                System.out.println("puid: " + MDMCore.getUser(context).getPuid());
                System.out.println("Audiences: " + audiences);
            }
        }, context);
        settle();

        SASBannerView banner = new SASBannerView(activity);
        MDMAd.loadAd(activity, banner, true, "TOP", "ROS", new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                System.out.println("Banner loaded");
            }

            @Override
            public void adLoadingFailed(Exception e) {
                System.out.println("Banner: " + e.getMessage());
            }
        });
        // Ad callbacks are delivered on the main looper, so it is idled for them to run before the
        // test ends. The @After settle then drains any remaining work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
