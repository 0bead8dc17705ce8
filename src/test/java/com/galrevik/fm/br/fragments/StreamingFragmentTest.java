/*
 * Robolectric tests of the live streaming page, run against a local stub server. The first test
 * registers a fake text-share app and shares the current title. It then checks both the
 * share_embed request the stub server recorded and the intent sent to that app. The second test
 * waits for two BANNER log lines from failed ad requests and checks that the service still plays.
 * Both tests open the page through StreamingActivityTest.openLivePage and poll with its waitFor.
 */
package com.galrevik.fm.br.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingActivityTest;
import com.galrevik.fm.br.services.StreamingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Share what is playing, the ads on the live page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class StreamingFragmentTest {

    /**
     * Runs once before any test in the class, so the app's HTTP requests in every test reach the
     * server that StubServer.received reads later.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    /** An app that takes shared text: com.example.messenger.Share. */
    public static void installMessenger() {
        // Adds a package manager entry for ACTION_SEND with type text/plain, so a text share can
        // resolve to this activity. The app's intent must match that action and type for the entry
        // to be found.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Share";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
    }

    @Test
    public void shareSendsTheTrackToThePickedApp() throws Exception {
        installMessenger();
        StreamingActivity activity = StreamingActivityTest.openLivePage();
        // Read before the click; the expected share text below is built from this title.
        String title = CCFMApplication.getCurrentTitle();

        // The click opens a list dialog. Idling the main looper for 100 ms lets the dialog show
        // before clickOnItem(0) picks its first entry, which the component check below expects to
        // be the messenger.
        activity.findViewById(R.id.layoutShare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the stub's history id is the track's slot of 180 s
        long slot = System.currentTimeMillis() / 1000 / 180;
        // The request can be made just before a 180 s boundary and the slot computed just after
        // it, so the previous slot is also accepted. For example, a request at 359 s uses id 1,
        // while slot computed at 360 s is 2, and slot - 1 matches.
        StreamingActivityTest.waitFor(() -> shareEmbedded(slot) || shareEmbedded(slot - 1));
        assertTrue(shareEmbedded(slot) || shareEmbedded(slot - 1));

        // getNextStartedActivity returns the intent the app started after the choice. It must name
        // the messenger's Share class and carry the title text and the #CCFM subject.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.messenger.Share", sent.getComponent().getClassName());
        assertEquals("Ouvindo " + title + " na CCFM http://radio-files.mysdk.example/twitter", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("#CCFM", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void adsAreAskedForAndStreamingGoesOnWhenTheInterstitialFails() throws Exception {
        StreamingActivityTest.openLivePage();
        // The test expects both exact BANNER messages. The service must still report playing after
        // the failures.
        StreamingActivityTest.waitFor(() -> logged("Failure INTERSTITIAL!") && logged("Failure!"));
        assertTrue(logged("Failure INTERSTITIAL!"));
        assertTrue(logged("Failure!"));
        assertTrue(StreamingService.getInstance().isPlaying());
    }

    /**
     * True once the stub server has recorded at least one request to api.stationfeed.example on
     * the share_embed path for this history id.
     */
    private static boolean shareEmbedded(long historyId) {
        return !StubServer.received("api.stationfeed.example", "/now_playing_history_api/share_embed/id/" + historyId).isEmpty();
    }

    /**
     * Exact match over the log lines Robolectric captured under the BANNER tag; a message with any
     * extra text does not count.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BANNER")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
