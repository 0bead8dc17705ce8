package com.galrevik.fm.br;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.businesslayer.MenuItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The start-up chain builds the menu from the server's files and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class LoaderActivityTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    /** Starts the app from its launcher, as a user does, and returns the screen it opens. */
    public static Intent startUp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(LoaderActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void phoneStartUpBuildsTheMenuAndOpensTheLivePage() throws Exception {
        Intent next = startUp();
        assertEquals(StreamingActivity.class.getName(), next.getComponent().getClassName());
        List<String> menu = new ArrayList<>();
        for (MenuItem item : CCFMApplication.getMenuItemList()) {
            menu.add(item.getID() + ":" + item.getPosition());
        }
        // live, schedule, social, videos, hangout, the web app, profile, the other app, about (id:page)
        assertEquals("[1:0, 2:1, 3:2, 4:3, 10:4, 6:5, 8:6, 8:0, 278:0]", menu.toString());
        assertEquals("1", CCFMApplication.getCurrentCountry().getCountry_id());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletStartUpInLandscapeOpensTheTabletScreenWithItsMenu() throws Exception {
        Intent next = startUp();
        assertEquals("com.galrevik.fm.br.activities.StreamingTabletActivity", next.getComponent().getClassName());
        List<String> menu = new ArrayList<>();
        for (MenuItem item : CCFMApplication.getMenuItemList()) {
            menu.add(item.getID() + ":" + item.getPosition());
        }
        // live, schedule, hangout, videos, profile, the web app (no page); no social, other apps or about
        assertEquals("[1:0, 2:1, 10:2, 4:3, 8:4, 6:0]", menu.toString());
    }
}
