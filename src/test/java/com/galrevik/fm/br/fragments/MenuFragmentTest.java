package com.galrevik.fm.br.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.AboutActivity;
import com.galrevik.fm.br.activities.PerfilActivity;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingActivityTest;
import com.galrevik.fm.br.activities.WebappActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The side menu opens pages by position, the web app, the profile, about and the other app's store page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class MenuFragmentTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void menuItemsOpenTheirPagesAndScreens() throws Exception {
        StreamingActivity activity = StreamingActivityTest.openLivePage();
        ShadowActivity screens = shadowOf(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vprPager);
        // the header's button slides the menu out (the slide itself runs as frames are drawn)
        activity.findViewById(R.id.layoutMenuContainer).performClick();
        // live, schedule, social, videos, hangout, the web app, profile, the other app, about
        ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
        assertEquals(9, menu.getAdapter().getCount());

        tap(menu, 1);
        assertEquals(1, pager.getCurrentItem());

        tap(menu, 5);
        Intent webapp = screens.getNextStartedActivity();
        assertEquals(WebappActivity.class.getName(), webapp.getComponent().getClassName());
        assertEquals("http://promo.mysdk.example/radio.html", webapp.getStringExtra("WEBAPP_URL"));

        tap(menu, 8);
        assertEquals(AboutActivity.class.getName(), screens.getNextStartedActivity().getComponent().getClassName());

        tap(menu, 7);
        assertEquals("https://play.google.com/store/apps/details?id=com.galrevik.musica",
                screens.getNextStartedActivity().getDataString());

        tap(menu, 6);
        Intent profile = screens.getNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), profile.getComponent().getClassName());

        // the profile's own menu sends the user to a page of the main screen: videos here
        Activity perfil = Robolectric.buildActivity(PerfilActivity.class, profile).setup().get();
        tap((ListView) perfil.findViewById(R.id.lsvMenu), 3);
        assertTrue(perfil.isFinishing());
        assertEquals(400, shadowOf(perfil).getResultCode());
        screens.receiveResult(profile, 400, null);
        assertEquals(3, pager.getCurrentItem());
    }

    private static void tap(ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }
}
