package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.businesslayer.Program;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubserver.StubServer;

/** A8 (in part): the profile lists the active alarms, each row with its hours and a delete button. */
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
        AlarmasManager.addAlarm(RuntimeEnvironment.getApplication(), program);
        CCFMApplication.setCurrentCountry(CCFMUtils.getDefaultCountry());
        ShadowChoreographer.setPaused(true);

        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView alarms = (ListView) profile.findViewById(R.id.lsvPrfAlarms);
        View row = alarms.getAdapter().getView(0, null, alarms);

        assertEquals("Tarde Pop", ((TextView) row.findViewById(R.id.txvPrfProgramName)).getText().toString());
        assertEquals("12:00 - 18:00", ((TextView) row.findViewById(R.id.txvPrfHour)).getText().toString());
        row.findViewById(R.id.layoutPrfDeleteContainer).performClick();
    }
}
