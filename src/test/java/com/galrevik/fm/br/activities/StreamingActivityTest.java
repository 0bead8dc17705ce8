package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.LoaderActivityTest;
import com.galrevik.fm.br.receivers.NotificationPlayerReceiver;
import com.galrevik.fm.br.services.StreamingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A2 live radio and A3 now playing: the live page plays the stub's stream and shows its track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class StreamingActivityTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the app to its live page, playing, with the stub's track shown. */
    public static StreamingActivity openLivePage() throws Exception {
        Intent main = LoaderActivityTest.startUp();
        // the live page animates without end: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class, main).setup().get();
        // the host creates the service the activity starts
        Robolectric.buildService(StreamingService.class).create().startCommand(0, 1);
        waitFor(() -> StreamingService.getInstance() != null && StreamingService.getInstance().isPlaying()
                && CCFMApplication.getCurrentTitle() != null && CCFMApplication.getCurrentTitle().contains(" / ")
                && !StubServer.received("stream.mysdk.example", "/live.aac").isEmpty() && interstitialAnswered());
        return activity;
    }

    /** The interstitial the live page asks for has been answered (the stand-in loads none). */
    private static boolean interstitialAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BANNER")) {
            if (item.msg.equals("Failure INTERSTITIAL!")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void livePagePlaysTheStreamAndShowsTheTrack() throws Exception {
        StreamingActivity activity = openLivePage();

        assertTrue(StreamingService.getInstance().isPlaying());
        assertFalse(StubServer.received("stream.mysdk.example", "/live.aac").isEmpty());
        assertTrue(CCFMApplication.getCurrentTitle(), CCFMApplication.getCurrentTitle().contains(" / "));

        activity.streamingFragmentCommunicator.PausePlayer();
        activity.OnPauseProgramFromStreamingFragment();
        assertFalse(StreamingService.getInstance().isPlaying());
    }

    @Test
    public void playerNotificationShowsTheTrackAndItsButtonsDriveTheService() throws Exception {
        openLivePage();
        Notification player = shadowOf(StreamingService.getInstance()).getLastForegroundNotification();
        assertEquals(CCFMApplication.getCurrentTitle().split(" / ")[1], player.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(StreamingActivity.class.getName(), shadowOf(player.contentIntent).getSavedIntent().getComponent().getClassName());

        // the notification's buttons broadcast to NotificationPlayerReceiver
        NotificationPlayerReceiver buttons = new NotificationPlayerReceiver();
        buttons.onReceive(RuntimeEnvironment.getApplication(), new Intent(StreamingService.PAUSE));
        assertFalse(StreamingService.getInstance().isPlaying());
        buttons.onReceive(RuntimeEnvironment.getApplication(), new Intent(StreamingService.PLAY));
        assertTrue(StreamingService.getInstance().isPlaying());
    }
}
