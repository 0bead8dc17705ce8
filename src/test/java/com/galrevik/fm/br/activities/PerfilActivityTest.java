/*
 * Tests the profile screen, PerfilActivity: its alarms list built from AlarmasManager, skin
 * thumbnails whose selection downloads, caches and announces a background through the profile
 * observable, the play button with and without a running StreamingService, and the language
 * button. Tests that open the screen without the start-up chain set the default country first and
 * pause the choreographer, so animation frames run only as the test moves the clock. The stub
 * server is started once for the class and serves the skins and the stream.
 */
package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.services.StreamingService;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.businesslayer.Program;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The profile's skins, alarms list, language switch and mini player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class PerfilActivityTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void activeAlarmsAreListedWithTheirHours() {
        Program program = new Program();
        program.setId(13);
        program.setProgram_name("Tarde Pop");
        program.setHost_name("Bruno");
        program.setProgram_days("Seg a Sex");
        program.setProgram_hour_start("12:00");
        program.setProgram_hour_end("18:00");
        // The alarm is stored directly, before the screen is built, so the list has one row to
        // show.
        AlarmasManager.addAlarm(RuntimeEnvironment.getApplication(), program);
        // No start-up chain runs in this test to pick a country, so the default one is set before
        // the screen is built.
        CCFMApplication.setCurrentCountry(CCFMUtils.getDefaultCountry());
        ShadowChoreographer.setPaused(true);

        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        // Two seconds of main-looper time let the screen's posted work fill the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView alarms = (ListView) profile.findViewById(R.id.lsvPrfAlarms);
        // The first row is built straight from the adapter, without waiting for the ListView to
        // lay out its children.
        View row = alarms.getAdapter().getView(0, null, alarms);

        assertEquals("Tarde Pop", ((TextView) row.findViewById(R.id.txvPrfProgramName)).getText().toString());
        assertEquals("12:00 - 18:00", ((TextView) row.findViewById(R.id.txvPrfHour)).getText().toString());
        // The row's delete control runs its handler; the test only checks that the click goes
        // through without failing.
        row.findViewById(R.id.layoutPrfDeleteContainer).performClick();
    }

    @Test
    public void skinIsDownloadedOnceKeptAsBackgroundAndAnnounced() throws Exception {
        CCFMApplication.setCurrentCountry(CCFMUtils.getDefaultCountry());
        // The list allows concurrent writes because changes are announced on the download thread
        // while the test thread reads them.
        List<Object> changes = new CopyOnWriteArrayList<>();
        CCFMApplication.getProfileConfigurationObservable().addObserver((observable, change) -> changes.add(change));
        ShadowChoreographer.setPaused(true);
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.scrollViewThumbnails)).getChildAt(0);
        // The thumbnail strip fills in later; three thumbnails are expected from the stub server.
        StreamingActivityTest.waitFor(() -> strip.getChildCount() == 3);
        SharedPreferences settings = profile.getSharedPreferences("PROFILE_SETTINGS", 0);

        strip.findViewWithTag("red").performClick();
        // the skin is saved, kept and announced on the download's own thread
        StreamingActivityTest.waitFor(() -> settings.getString("BACKGROUND_LOCATION", "").endsWith("skin_red.jpg.nomedia") && changes.contains("B"));
        File skin = new File(settings.getString("BACKGROUND_LOCATION", ""));
        assertTrue(skin.length() > 0);
        assertTrue(changes.contains("B"));
        // The number of downloads so far is recorded, so the later selection can prove the server
        // was not asked again.
        int downloads = StubServer.received("radio-files.mysdk.example", "/skins/red.png").size();

        // the default skin, then red again: from the cache, not the server
        strip.findViewWithTag("0").performClick();
        // The default skin clears the stored location at once to an empty string; no wait is
        // needed.
        assertEquals("", settings.getString("BACKGROUND_LOCATION", null));
        strip.findViewWithTag("red").performClick();
        StreamingActivityTest.waitFor(() -> settings.getString("BACKGROUND_LOCATION", "").equals(skin.getPath()));
        assertEquals(skin.getPath(), settings.getString("BACKGROUND_LOCATION", ""));
        // An unchanged request count shows the second red selection came from the cached file.
        assertEquals(downloads, StubServer.received("radio-files.mysdk.example", "/skins/red.png").size());
    }

    @Test
    public void withoutServiceThePlayButtonStartsTheRadioAndTheClosedProfileObservesNoMore() throws Exception {
        // StreamingService's instance outlives a test, so an earlier one is ended before this
        // screen looks for it.
        StreamingActivityTest.endEarlierService();
        CCFMApplication.setCurrentCountry(CCFMUtils.getDefaultCountry());
        ShadowChoreographer.setPaused(true);
        ActivityController<PerfilActivity> controller = Robolectric.buildActivity(PerfilActivity.class).setup();
        PerfilActivity profile = controller.get();

        // play starts the service; it is created a second later than the screen looks for it
        profile.findViewById(R.id.imgPLYStatus).performClick();
        // One second of looper time lets the play button's delayed work run while no service
        // exists yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the app's main screen, under the profile, marks the app as running
        PreferencesManager.getInstance().setApplicationStarted(profile, true);
        // The service the button asked for is created here by the test; Robolectric records
        // started services but does not create them.
        Robolectric.buildService(StreamingService.class).create().startCommand(0, 1);
        StreamingActivityTest.waitFor(() -> StreamingService.getInstance().isPlaying());
        assertTrue(StreamingService.getInstance().isPlaying());

        controller.pause().stop().destroy();
        int observers = CCFMApplication.getStreamingState().countObservers();
        CCFMApplication.getStreamingState().deleteObserver(profile);
        // Removing the profile again leaves the count unchanged, which shows destroying the screen
        // already removed it as an observer of the streaming state.
        assertEquals(observers, CCFMApplication.getStreamingState().countObservers());
    }

    @Test
    public void languageSwitchesInPlaceAndTheMiniPlayerDrivesTheService() throws Exception {
        // Opening the live page leaves the service playing and the language at pt, which the
        // button shows as "PT".
        StreamingActivityTest.openLivePage();
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        Button language = (Button) profile.findViewById(R.id.btnLanguage);
        assertEquals("PT", language.getText().toString());

        // Each click toggles between pt and es and relabels the screen in place, without starting
        // any activity.
        language.performClick();
        assertEquals("es", CCFMApplication.getCurrentLanguage());
        assertEquals("ES", language.getText().toString());
        assertEquals("Cambia el skin de tu perfil", ((TextView) profile.findViewById(R.id.txvCambiaElSkin)).getText().toString());
        language.performClick();
        assertEquals("pt", CCFMApplication.getCurrentLanguage());
        assertEquals("Mude o visual do seu perfil", ((TextView) profile.findViewById(R.id.txvCambiaElSkin)).getText().toString());

        // The first click pauses the playing service and the second resumes it.
        profile.findViewById(R.id.imgPLYStatus).performClick();
        assertFalse(StreamingService.getInstance().isPlaying());
        profile.findViewById(R.id.imgPLYStatus).performClick();
        assertTrue(StreamingService.getInstance().isPlaying());
    }
}
