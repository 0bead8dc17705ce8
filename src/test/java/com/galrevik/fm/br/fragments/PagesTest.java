/*
 * Opens the phone's live page and moves its pager to the comments, videos and hangout pages in
 * turn. It waits for each page to fill from the stub server, then checks what it shows. A video
 * tap must start a view intent for the video's URL. The count helper returns -1 while a list is
 * not inflated yet, so polls can begin before the page exists.
 */
package com.galrevik.fm.br.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The fans' comments page, the videos and hangout pages, reached in the phone's pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class PagesTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void commentsVideosAndHangoutPagesShowTheServersContent() throws Exception {
        StreamingActivity activity = StreamingActivityTest.openLivePage();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vprPager);

        // Item 2 is the comments page; its list is built only once the page is reached.
        pager.setCurrentItem(2);
        // Waits for both stub comments, not just the first, so the list is fully loaded.
        StreamingActivityTest.waitFor(() -> count(activity, R.id.lsvFeeds) == 2);
        ListView comments = (ListView) activity.findViewById(R.id.lsvFeeds);
        View first = comments.getAdapter().getView(0, null, comments);
        assertEquals("Ana", text(first, R.id.txvFeedAuthor));
        // Trimmed because the comment text can carry surrounding whitespace.
        assertEquals("Adoro essa música!", text(first, R.id.txvFeedText).trim());

        pager.setCurrentItem(3);
        StreamingActivityTest.waitFor(() -> count(activity, R.id.lsvVideos) == 1);
        ListView videos = (ListView) activity.findViewById(R.id.lsvVideos);
        assertEquals("Ao vivo no estúdio", videos.getAdapter().getItem(0));
        // The adapter's items are the video titles; a click opens the video by its URL, not by an
        // in-app player.
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://promo.mysdk.example/video.mp4", play.getDataString());

        pager.setCurrentItem(4);
        // The hangout code view exists only after item 4's page is created, so the wait checks for
        // null first.
        StreamingActivityTest.waitFor(() -> activity.findViewById(R.id.txvHangoutCode) != null);
        assertEquals("ccfm-live", ((TextView) activity.findViewById(R.id.txvHangoutCode)).getText().toString());
    }

    private static int count(StreamingActivity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        // -1 stands for a list not yet inflated, which can never equal an expected count.
        return view == null ? -1 : view.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
