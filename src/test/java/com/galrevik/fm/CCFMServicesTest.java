/*
 * Calls the CCFMServices requests against StubServer and checks what each callback receives. The
 * cases are the stream URL and its session cookie, the fallback stream when the stream API is
 * down, the now-playing track, the weekly schedule, and the sharing data parsed from a text file.
 * Every callback appends its answer, success or error, to answers. await() returns the first
 * entry, so answers must be cleared before each new request.
 */
package com.galrevik.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.businesslayer.DayParting;
import com.galrevik.fm.businesslayer.ShareData;
import com.galrevik.fm.businesslayer.StreamingURL;
import com.galrevik.fm.businesslayer.TrackContent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The radio's server calls the live page rests on: stream selection, now playing, schedule, share data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class CCFMServicesTest {

    private final List<Object> answers = new ArrayList<>();

    /**
     * Started once for the whole class, before any test sends a request.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    /**
     * Waits up to 250 rounds of 20 ms, about five seconds, idling the main looper each round so
     * callbacks posted to it can run. Returns the first answer, or throws
     * IndexOutOfBoundsException if none arrived.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    private final CCFMServices.IShareInformation shareListener = new CCFMServices.IShareInformation() {
        @Override
        public void Success(ShareData share) {
            answers.add(share);
        }

        @Override
        public void Failed(String error) {
            answers.add(error);
        }
    };

    private final CCFMServices.IStreamingURLResult streams = new CCFMServices.IStreamingURLResult() {
        @Override
        public void Success(List<StreamingURL> urls) {
            // Only the first URL of the list is kept. A failure is stored with a "failed: "
            // prefix, so it cannot be taken for a URL.
            answers.add(urls.get(0).getUrl());
        }

        @Override
        public void Failed(String error) {
            answers.add("failed: " + error);
        }
    };

    @Test
    public void streamSelectionSavesTheSessionCookieAndSendsItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CCFMServices.GetStreamingURL(context, CCFMUtils.getDefaultCountry(), "", streams);
        assertEquals("http://stream.mysdk.example/live.aac", await());

        String cookies = PreferencesManager.getInstance().getConnectionCookies(context);
        // The saved cookies take the form &sid.v= followed by 12 hex digits, then &last_con=
        // followed by 10 digits.
        assertTrue(cookies, cookies.matches("&sid\\.v=[0-9a-f]{12}&last_con=\\d{10}"));
        answers.clear();
        CCFMServices.GetStreamingURL(context, CCFMUtils.getDefaultCountry(), "", streams);
        await();
        List<StubServer.Request> sent = StubServer.received("api.stream-select.example", "/player_connection_api/select_url");
        // The two substrings join back into the whole of cookies, so this checks that the second
        // request's query ends with the saved cookie string.
        assertTrue(sent.get(sent.size() - 1).query.endsWith(cookies.substring(0, cookies.indexOf("&last_con"))
                + cookies.substring(cookies.indexOf("&last_con"))));
    }

    @Test
    public void serverErrorFallsBackToTheBackupStream() throws Exception {
        // With the stream API answering with an error, the URL handed back is the backup stream
        // with a user_os=android query added. finally turns the API back on for the other tests.
        StubServer.radio().setStreamApiDown(true);
        try {
            CCFMServices.GetStreamingURL(RuntimeEnvironment.getApplication(), CCFMUtils.getDefaultCountry(), "", streams);
            String url = (String) await();
            assertTrue(url, url.startsWith("http://stream.mysdk.example/live.aac?user_os=android%20"));
        } finally {
            StubServer.radio().setStreamApiDown(false);
        }
    }

    @Test
    public void nowPlayingScheduleAndShareDataAreRead() throws Exception {
        CCFMServices.GetNowPlayingContent(CCFMUtils.getDefaultCountry(), new CCFMServices.NowPlayingResponseHandler() {
            @Override
            public void Success(TrackContent track) {
                answers.add(track);
            }

            @Override
            public void Failed(String error) {
                answers.add(error);
            }
        });
        TrackContent track = (TrackContent) await();
        assertEquals("1", track.getId_station());
        assertTrue(track.getLong_share_text().contains(track.getTrack_title()));

        answers.clear();
        CCFMServices.GetDayParting(CCFMUtils.getDefaultCountry(), new CCFMServices.IDayPartingResult() {
            @Override
            public void Success(DayParting dayParting) {
                answers.add(dayParting);
            }

            @Override
            public void Failed(String error) {
                answers.add(error);
            }
        });
        DayParting days = (DayParting) await();
        // The schedule holds seven days. The second program of the first day starts at 12:00 and
        // carries its days text unchanged.
        assertEquals(7, days.getDays().size());
        assertEquals("12:00", days.getDays().get(0).getPrograms().get(1).getProgram_hour_start());
        assertEquals("Seg a Sex", days.getDays().get(0).getPrograms().get(1).getProgram_days());

        answers.clear();
        CCFMServices.getInformationShare(RuntimeEnvironment.getApplication(), shareListener);
        ShareData share = (ShareData) await();
        assertEquals("#CCFM", share.getHashtag());
        assertEquals("ccfm", share.getTwitter_user());

        // a sharing file with an empty value and a short one: no crash, the short one is not used
        answers.clear();
        // The "twitter=" line has no value and becomes an empty link. The "user" line has no "=".
        // The "=" inside the Facebook URL's query survives, so each line is split at its first "="
        // only.
        StubServer.replaceFile("radio-files.mysdk.example", "/redes/redes.txt", "facebook=http://f.example/?a=b\ntwitter=\nuser\nhashtag=#CCFM\n");
        CCFMServices.getInformationShare(RuntimeEnvironment.getApplication(), shareListener);
        share = (ShareData) await();
        assertEquals("http://f.example/?a=b", share.getFacebook_link());
        assertEquals("", share.getTwitter_link());
        answers.clear();
        StubServer.replaceFile("radio-files.mysdk.example", "/redes/redes.txt", "facebook=x\n");
        CCFMServices.getInformationShare(RuntimeEnvironment.getApplication(), shareListener);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        StubServer.replaceFile("radio-files.mysdk.example", "/redes/redes.txt", null);
        // A file holding only a Facebook line gets no answer at all, neither success nor failure:
        // after a one-second wait and a looper idle, answers is still empty.
        assertTrue(answers.isEmpty());
    }
}
