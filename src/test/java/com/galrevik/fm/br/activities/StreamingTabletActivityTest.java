/*
 * Drives the tablet layout of the streaming screen under Robolectric against a stub HTTP server,
 * checking playback, connection loss, tabs, sharing, alarms, profile settings and the comment
 * composer. Most tests go through openMainScreen. It ends an earlier service, runs the loader for
 * the main intent, pauses the choreographer and builds the activity. It then creates the streaming
 * service by hand and polls until the screen is playing. The last controller is kept in a static
 * field so a test can drive that same screen to destroy. The stub server and the application's
 * static observables are shared by every test, so each test opens its own screen.
 */
package com.galrevik.fm.br.activities;

import static com.galrevik.fm.br.activities.StreamingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.LoaderActivityTest;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.fragments.StreamingFragmentTest;
import com.galrevik.fm.br.fragments.VideosFragment;
import com.galrevik.fm.br.services.StreamingService;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Feed;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubserver.StubServer;

/** The tablet's main screen, its disk, tabs, pages and panels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class, qualifiers = "sw600dp-land")
public class StreamingTabletActivityTest {

    /**
     * The stub server's recorded requests live for the whole class, which is why request counts
     * are compared as differences, not checked for emptiness.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    /** The screen openMainScreen opened last. */
    private static ActivityController<StreamingTabletActivity> mainScreen;

    /** Starts the app on a tablet to its main screen, playing, with the track and program shown. */
    public static StreamingTabletActivity openMainScreen() throws Exception {
        // Clears a service a previous test may have left, so getInstance in the waits below refers
        // to the instance created here.
        StreamingActivityTest.endEarlierService();
        Intent main = LoaderActivityTest.startUp();
        // Stream requests seen so far; the wait below demands a newer one, since a plain non-empty
        // check would pass on requests from earlier tests.
        int streams = StubServer.received("stream.mysdk.example", "/live.aac").size();
        // Pausing the choreographer holds back frame callbacks, so animations do not run while the
        // screen is set up.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start, post-create and resume. The controller is kept so
        // lostConnectionPausesAndItsReturnResumes can pause, stop and destroy this same screen.
        mainScreen = Robolectric.buildActivity(StreamingTabletActivity.class, main).setup();
        StreamingTabletActivity activity = mainScreen.get();
        // the host creates the service the activity starts
        Robolectric.buildService(StreamingService.class).create().startCommand(0, 1);
        // Polls until five things hold. The service and the disk's player both play, the disk
        // track shows its " / " separated form, the program name is filled, and the stub has seen
        // a stream request made after this screen opened.
        waitFor(() -> StreamingService.getInstance().isPlaying() && activity.diskFragmentCommunicator.MediaPlayerIsPlaying()
                && text(activity, R.id.txvDiskTrack).contains(" / ") && !text(activity, R.id.txvCurrentProgramName).isEmpty()
                && StubServer.received("stream.mysdk.example", "/live.aac").size() > streams);
        // the player tells the service it started once the stream answers
        Thread.sleep(300);
        // Returned only after the pause, so callers start from a settled playing state.
        return activity;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a renamed view fails loudly, not as a
     * wrong string.
     */
    private static String text(StreamingTabletActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both play/pause clicks are checked right after performClick, so the click must change the
     * service's state before it returns.
     */
    @Test
    public void mainScreenPlaysWithTheTrackAndProgramAndTheDiskDrivesTheService() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        // The disk shows the title held by the application, not a copy formatted elsewhere.
        assertEquals(CCFMApplication.getCurrentTitle(), text(activity, R.id.txvDiskTrack));
        assertFalse(StubServer.received("stream.mysdk.example", "/live.aac").isEmpty());

        activity.findViewById(R.id.imgDiskPlayPause).performClick();
        assertFalse(StreamingService.getInstance().isPlaying());
        activity.findViewById(R.id.imgDiskPlayPause).performClick();
        assertTrue(StreamingService.getInstance().isPlaying());
    }

    @Test
    public void lostConnectionPausesAndItsReturnResumes() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        // Keeping the current network info lets the test restore the exact same connection later.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the screen looks every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(StreamingService.getInstance().isPlaying());
        assertFalse(activity.diskFragmentCommunicator.MediaPlayerIsPlaying());

        // Restoring the saved info and idling past another 5 s check must restart both the service
        // and the disk's player.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(StreamingService.getInstance().isPlaying());
        assertTrue(activity.diskFragmentCommunicator.MediaPlayerIsPlaying());

        // a closed screen watches no longer: an outage after it leaves the service playing
        mainScreen.pause().stop().destroy();
        // After destroy, a full outage and return pass without pausing the service, so the check
        // stopped with the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertTrue(StreamingService.getInstance().isPlaying());
        // and it is no observer of the app's state any longer
        int observers = CCFMApplication.getStreamingState().countObservers();
        // deleteObserver on a java.util.Observable changes the count only if the activity was
        // still registered; an unchanged count proves the screen unregistered itself when
        // destroyed.
        CCFMApplication.getStreamingState().deleteObserver(activity);
        assertEquals(observers, CCFMApplication.getStreamingState().countObservers());
        observers = CCFMApplication.getProfileConfigurationObservable().countObservers();
        CCFMApplication.getProfileConfigurationObservable().deleteObserver(activity);
        assertEquals(observers, CCFMApplication.getProfileConfigurationObservable().countObservers());
    }

    @Test
    public void screenWaitsForTheServiceItStartsAndSkipsShortAppLines() throws Exception {
        StreamingActivityTest.endEarlierService();
        // The served apps file gets a blank line before it and a line with only a name and an icon
        // after it. The wait for exactly one child then shows that neither extra line produces a
        // view.
        String apps = "\n" + new String(java.nio.file.Files.readAllBytes(new java.io.File(StubServer.dataDir(),
                "www/radio-files.mysdk.example/apps/apps.txt").toPath()), "UTF-8") + "\nname=short&icon=x.png\n";
        StubServer.replaceFile("radio-files.mysdk.example", "/apps/apps.txt", apps);
        Intent main = LoaderActivityTest.startUp();
        ShadowChoreographer.setPaused(true);
        StreamingTabletActivity activity = Robolectric.buildActivity(StreamingTabletActivity.class, main).setup().get();
        // the service is created a second later than the screen looks for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Created after the one-second idle, so the screen must keep looking for the service
        // instead of giving up on the first try.
        Robolectric.buildService(StreamingService.class).create().startCommand(0, 1);
        ViewGroup otherApps = (ViewGroup) activity.findViewById(R.id.otherAppsLayout);
        waitFor(() -> StreamingService.getInstance().isPlaying() && otherApps.getChildCount() == 1);
        StubServer.replaceFile("radio-files.mysdk.example", "/apps/apps.txt", null);

        assertTrue(StreamingService.getInstance().isPlaying());
        assertEquals(1, otherApps.getChildCount());
    }

    @Test
    public void tabsOpenPagesAndTheWebAppAndTheProgramPanelOpensTheSchedule() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vprPagerTablet);
        // The tab views sit inside the first child of the tabs container, so indexes count tabs
        // directly.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);

        // live, schedule, hangout, videos, profile, the web app
        tabs.getChildAt(3).performClick();
        // Tab 3 maps to pager item 3, the videos page, in the order listed above.
        assertEquals(3, pager.getCurrentItem());
        // Clicking the program panel jumps to item 1, the schedule.
        activity.findViewById(R.id.frgCurrentProgram).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Tab 5 starts WebappActivity instead of moving the pager; the URL travels in the
        // WEBAPP_URL extra.
        tabs.getChildAt(5).performClick();
        Intent webapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebappActivity.class.getName(), webapp.getComponent().getClassName());
        assertEquals("http://promo.mysdk.example/radio.html", webapp.getStringExtra("WEBAPP_URL"));

        // the other app is not installed: its store page
        ViewGroup otherApps = (ViewGroup) activity.findViewById(R.id.otherAppsLayout);
        // The other-apps row loads asynchronously, so the test waits for its single entry before
        // clicking.
        waitFor(() -> otherApps.getChildCount() == 1);
        otherApps.getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Passing the URI as the message shows the actual link if the suffix check fails.
        assertTrue(store.getDataString(), store.getDataString().endsWith("com.galrevik.musica"));
    }

    @Test
    public void returningFromAVideoWithoutAHangoutPageShowsTheVideosPage() throws Exception {
        Intent main = LoaderActivityTest.startUp();
        // Set before the screen is built, so its pages are laid out without the hangout page.
        CCFMApplication.setHangoutAvailable(false);
        ShadowChoreographer.setPaused(true);
        StreamingTabletActivity activity = Robolectric.buildActivity(StreamingTabletActivity.class, main).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vprPagerTablet);

        // Result code 300 sends the screen to the videos page. It is checked by fragment class,
        // not by index, because removing the hangout page shifts the videos page's position.
        activity.onActivityResult(0, 300, null);
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof VideosFragment);
    }

    @Test
    public void shareSendsTheDisksTrack() throws Exception {
        // Makes a share target available, so the share dialog lists it as its first item.
        StreamingFragmentTest.installMessenger();
        StreamingTabletActivity activity = openMainScreen();

        activity.findViewById(R.id.layoutShare).performClick();
        // The short idle lets the share dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picks the first share target, which the next started activity must be.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.messenger.Share", sent.getComponent().getClassName());
        // The shared text is the fixed prefix, the disk's current track, then the fixed suffix
        // with the link.
        assertEquals("Ouvindo " + text(activity, R.id.txvDiskTrack) + " na CCFM http://radio-files.mysdk.example/twitter",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareDuringTalkNamesTheProgramAndItsHost() throws Exception {
        StreamingFragmentTest.installMessenger();
        StreamingTabletActivity activity = openMainScreen();
        // Switches the stub to a talk segment; the finally block switches it back so later tests
        // hear music again.
        StubServer.radio().setOnAirTalk(true);
        try {
            // the disk asks for the now playing every 20 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // During talk the disk shows a fixed phrase instead of an artist and track.
            waitFor(() -> text(activity, R.id.txvDiskTrack).equals("Você está ouvindo a CCFM"));
            activity.findViewById(R.id.layoutShare).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // In talk mode the shared text names the program and its host instead of a track.
            assertEquals("Ouvindo " + text(activity, R.id.txvCurrentProgramName) + " com " + text(activity, R.id.txvCurrentProgramHost)
                    + " na CCFM http://radio-files.mysdk.example/twitter",
                    shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            StubServer.radio().setOnAirTalk(false);
        }
    }

    @Test
    public void alarmsStayInStepBetweenTheProgramPanelTheScheduleAndTheProfile() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        View panelAlarm = activity.findViewById(R.id.imgCurrentProgramAlarm);
        ListView profileAlarms = (ListView) activity.findViewById(R.id.lsvPrfTabletAlarms);
        ListView schedule = (ListView) activity.findViewById(R.id.lsvPrograms);

        // Toggles the alarm for the program on air; alpha 1.0 marks a set alarm and 0.5 an unset
        // one.
        panelAlarm.performClick();
        assertEquals(1.0f, panelAlarm.getAlpha(), 0f);
        // One alarm stored, and the profile page's list reflects it without a reload.
        assertEquals(1, AlarmasManager.GetListPrograms(activity).size());
        assertEquals(1, profileAlarms.getAdapter().getCount());
        String onAir = text(activity, R.id.txvCurrentProgramName);
        // Each schedule row is rebuilt fresh. Only the row whose name matches the on-air program
        // shows the alarm as set, so the panel and schedule share one store.
        for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
            View row = schedule.getAdapter().getView(i, null, schedule);
            boolean current = onAir.equals(((TextView) row.findViewById(R.id.txvProgramName)).getText().toString());
            assertEquals(current ? 1.0f : 0.5f, row.findViewById(R.id.imgProgramAlarm).getAlpha(), 0f);
        }

        // deleted on the profile page: gone from the panel too
        profileAlarms.getAdapter().getView(0, null, profileAlarms).findViewById(R.id.layoutPrfDeleteContainer).performClick();
        assertEquals(0.5f, panelAlarm.getAlpha(), 0f);
        assertTrue(AlarmasManager.GetListPrograms(activity).isEmpty());
    }

    @Test
    public void profilePageChangesTheSkinAndTheLanguageOfTheOtherPages() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        ViewGroup skins = (ViewGroup) activity.findViewById(R.id.layoutPrfSkins);
        // The skins are fetched asynchronously; three children mean all of them have been added.
        waitFor(() -> skins.getChildCount() == 3);
        ImageView background = (ImageView) activity.findViewById(R.id.mainBackground);
        // Kept to compare by identity, since a new skin yields a new drawable object.
        Drawable before = background.getDrawable();

        skins.findViewWithTag("blue").performClick();
        waitFor(() -> background.getDrawable() != before);
        // The chosen skin's path is saved in the PROFILE_SETTINGS preferences, so the check goes
        // by the file name's ending.
        assertTrue(activity.getSharedPreferences("PROFILE_SETTINGS", 0).getString("BACKGROUND_LOCATION", "").endsWith("skin_blue.jpg.nomedia"));
        assertTrue(background.getDrawable() != before);

        // Each press of the language button switches language. The first gives the Spanish title,
        // the second returns to "pt" and its title.
        activity.findViewById(R.id.btnPrfLanguage).performClick();
        assertEquals("Parrilla de programación", text(activity, R.id.txvProgramsTitle));
        activity.findViewById(R.id.btnPrfLanguage).performClick();
        assertEquals("pt", CCFMApplication.getCurrentLanguage());
        assertEquals("Programação", text(activity, R.id.txvProgramsTitle));
    }

    @Test
    public void commentComposerPostsToTheCountrysCollectionAndCancels() throws Exception {
        StreamingTabletActivity activity = openMainScreen();
        // The post path contains the base64 bootstrap URL for the current country, so the count
        // covers only that country's collection.
        String post = "/bs3/cocacolatv.fyre.co/364322/" + CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry()) + "/post";
        View composer = activity.findViewById(R.id.rltNewFeedContainer);
        ListView comments = (ListView) activity.findViewById(R.id.lsvFeeds);
        waitFor(() -> comments.getAdapter().getCount() > 0);
        // Comments already shown; the published one must land at this index.
        int shown = comments.getAdapter().getCount();

        activity.findViewById(R.id.btnWriteComment).performClick();
        assertEquals(View.VISIBLE, composer.getVisibility());
        ((EditText) activity.findViewById(R.id.edtNewFeed)).setText("Que música boa!");
        activity.findViewById(R.id.btnPublishNewFeed).performClick();
        // Publishing both hides the composer and appends exactly one comment before the wait ends.
        waitFor(() -> composer.getVisibility() != View.VISIBLE && comments.getAdapter().getCount() == shown + 1);
        assertEquals(1, StubServer.received("cocacolatv.bootstrap.fyre.co", post).size());
        assertTrue(composer.getVisibility() != View.VISIBLE);
        // The message is trimmed because the stored text may carry surrounding whitespace.
        assertEquals("Que música boa!", ((Feed) comments.getAdapter().getItem(shown)).getMessage().trim());

        activity.findViewById(R.id.btnWriteComment).performClick();
        assertEquals(View.VISIBLE, composer.getVisibility());
        activity.findViewById(R.id.btnCancelNewFeed).performClick();
        waitFor(() -> composer.getVisibility() != View.VISIBLE);
        assertTrue(composer.getVisibility() != View.VISIBLE);
        // Cancelling sends no request: the post count stays at the single earlier publish.
        assertEquals(1, StubServer.received("cocacolatv.bootstrap.fyre.co", post).size());
    }
}
