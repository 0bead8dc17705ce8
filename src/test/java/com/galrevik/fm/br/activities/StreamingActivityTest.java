package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.LoaderActivityTest;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.interfaces.StreamingFragmentCommunicator;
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

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Live radio and now playing: the live page plays the stub's stream and shows its track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class StreamingActivityTest {
    private static final String SELECT_HOST = "api.stream-select.example";
    private static final String SELECT_PATH = "/player_connection_api/select_url";
    private static final String STREAM_HOST = "stream.mysdk.example";
    private static final String STREAM_PATH = "/live.aac";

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

    /** The host ends an earlier test's service, as a new process would not have it. */
    public static void endEarlierService() {
        if (StreamingService.getInstance() != null) {
            StreamingService.getInstance().onDestroy();
        }
    }

    /** The screen openLivePage opened last. */
    static ActivityController<StreamingActivity> livePage;

    /** Starts the app to its live page, playing, with the stub's track shown. */
    public static StreamingActivity openLivePage() throws Exception {
        endEarlierService();
        Intent main = LoaderActivityTest.startUp();
        // the live page animates without end: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        livePage = Robolectric.buildActivity(StreamingActivity.class, main).setup();
        StreamingActivity activity = livePage.get();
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
        int streamsBefore = StubServer.received(STREAM_HOST, STREAM_PATH).size();
        int selectionsBefore = StubServer.received(SELECT_HOST, SELECT_PATH).size();
        StreamingActivity activity = openLivePage();

        assertTrue(StreamingService.getInstance().isPlaying());
        assertFalse(StubServer.received("stream.mysdk.example", "/live.aac").isEmpty());
        assertTrue(CCFMApplication.getCurrentTitle(), CCFMApplication.getCurrentTitle().contains(" / "));

        // the stream selected again, as Play() does when the interstitial fails before the first answer
        int selections = StubServer.received(SELECT_HOST, SELECT_PATH).size();
        StreamingService.getInstance().InitializeMediaPlayerBuffer(CCFMApplication.getCurrentCountry());
        // each selection's answer starts a player, which asks for the stream
        waitFor(() -> StubServer.received(SELECT_HOST, SELECT_PATH).size() > selections
                && StubServer.received(STREAM_HOST, STREAM_PATH).size() - streamsBefore
                >= StubServer.received(SELECT_HOST, SELECT_PATH).size() - selectionsBefore);
        activity.streamingFragmentCommunicator.PausePlayer();
        activity.OnPauseProgramFromStreamingFragment();
        assertFalse(StreamingService.getInstance().isPlaying());
        // and none of those players reads the stream any longer
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("multiplayer")));
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("multiplayer")));

        // the last page and back: the same live page, its handlers ran without failing, the radio stays paused
        StreamingFragmentCommunicator livePage = activity.streamingFragmentCommunicator;
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vprPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(livePage, activity.streamingFragmentCommunicator);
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

    @Test
    public void failedCommentRequestIsMadeAgainAndItsCommentsShow() throws Exception {
        String bootstrap = "/bs3/cocacolatv.fyre.co/364322/Q0NGTV9jb2NhLWNvbGFfQlJfcHQ=/init";
        // the live page's first request, 3 s after its view, is answered with nothing
        StubServer.replaceFile("cocacolatv.bootstrap.fyre.co", bootstrap, "");
        StreamingActivity activity = openLivePage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1000);
        StubServer.replaceFile("cocacolatv.bootstrap.fyre.co", bootstrap, null);
        TextView message = (TextView) activity.findViewById(R.id.txvFeedMessage);
        waitFor(() -> message.getVisibility() == View.VISIBLE);

        assertEquals("Adoro essa música!", message.getText().toString().trim());
    }

    @Test
    public void rotatedLivePageShowsItsProgramAndLoadsItsCommentsAgain() throws Exception {
        openLivePage();
        String bootstrap = "/bs3/cocacolatv.fyre.co/364322/"
                + CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry()) + "/init";
        waitFor(() -> !StubServer.received("cocacolatv.bootstrap.fyre.co", bootstrap).isEmpty());
        int feeds = StubServer.received("cocacolatv.bootstrap.fyre.co", bootstrap).size();

        android.content.res.Configuration landscape = new android.content.res.Configuration(livePage.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        livePage.configurationChange(landscape);
        StreamingActivity rotated = livePage.get();
        waitFor(() -> StubServer.received("cocacolatv.bootstrap.fyre.co", bootstrap).size() > feeds
                && rotated.findViewById(R.id.txvSchedual).getAnimation() != null);

        assertTrue(StubServer.received("cocacolatv.bootstrap.fyre.co", bootstrap).size() > feeds);
        // the program's schedule, host and alarm are brought in again on the new view
        assertTrue(rotated.findViewById(R.id.txvSchedual).getAnimation() != null);
        // and the page works with the new screen
        assertSame(rotated, ReflectionHelpers.getField(rotated.streamingFragmentCommunicator, "mainActivity"));
    }

    @Test
    public void closedLivePageAndEndedServiceStopTheirRepeatingChecks() throws Exception {
        StreamingActivity activity = openLivePage();
        StreamingService service = StreamingService.getInstance();
        String nowPlaying = "/now_playing_api/now_playing/id_station/" + CCFMApplication.getCurrentCountry().getCountry_id();
        activity.finish();
        livePage.pause().stop().destroy();
        service.onDestroy();
        int polls = StubServer.received("api.stationfeed.example", nowPlaying).size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        Thread.sleep(500);
        assertEquals(polls, StubServer.received("api.stationfeed.example", nowPlaying).size());
        // the app is closed, yet the ended service does not stop itself again
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
