/*
 * Checks the phone's schedule against the three programs the stub serves, and tests
 * ProgramsFragment.currentProgram directly on a built DayParting. The first test picks the
 * expected program from the local hour. It then toggles that program's alarm from its schedule row
 * and watches the live page's alarm icon follow. The second builds Monday and Tuesday, each with
 * one 08:00–10:00 program, and probes the edges of that window.
 */
package com.galrevik.fm.br.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingActivityTest;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Day;
import com.galrevik.fm.businesslayer.DayParting;
import com.galrevik.fm.businesslayer.Program;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

/** The schedule page and the program on air; an alarm set on the schedule reaches the live page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class ProgramsFragmentTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void scheduleListsTodayAndTheLivePageShowsTheProgramOnAir() throws Exception {
        StreamingActivity activity = StreamingActivityTest.openLivePage();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 12 gives 0, 12 to 17 gives 1, 18 on gives 2; at 14h the expected program is the
        // second.
        int onAir = hour < 12 ? 0 : hour < 18 ? 1 : 2;
        String[] names = {"Manhã CCFM - Ana", "Tarde Pop - Bruno", "Noite Brasil - Carla"};
        TextView programBar = (TextView) activity.findViewById(R.id.txvProgramAndHost);
        // The live page's bar reads "name - host" once the schedule has loaded.
        StreamingActivityTest.waitFor(() -> names[onAir].equals(programBar.getText().toString()));
        assertEquals(names[onAir], programBar.getText().toString());

        ListView schedule = (ListView) activity.findViewById(R.id.lsvPrograms);
        assertEquals(3, schedule.getAdapter().getCount());
        View row = schedule.getAdapter().getView(onAir, null, schedule);
        // The schedule row shows only the part before " - ", the program name.
        assertEquals(names[onAir].split(" - ")[0], ((TextView) row.findViewById(R.id.txvProgramName)).getText().toString());

        row.findViewById(R.id.imgProgramAlarm).performClick();
        // The click must have stored this adapter item, and the live page's alarm icon turns fully
        // opaque.
        Program program = (Program) schedule.getAdapter().getItem(onAir);
        assertTrue(AlarmasManager.isProgramAdded(activity, program));
        assertEquals(1.0f, activity.findViewById(R.id.imbAlarm).getAlpha(), 0f);

        // Passing the same row as convertView rebinds it; the second click removes the alarm and
        // the icon drops back to 0.5.
        schedule.getAdapter().getView(onAir, row, schedule).findViewById(R.id.imgProgramAlarm).performClick();
        assertEquals(0.5f, activity.findViewById(R.id.imbAlarm).getAlpha(), 0f);
    }

    @Test
    public void programOnAirIsTodaysWhoseStartIsReachedAndEndNot() {
        DayParting dayParting = new DayParting();
        dayParting.setDays(Arrays.asList(day(Calendar.MONDAY, "Manhã"), day(Calendar.TUESDAY, "Terça")));

        // 08:00 on Monday is inside: the start time counts as on air.
        assertEquals("Manhã", ProgramsFragment.currentProgram(dayParting, at(Calendar.MONDAY, 8, 0)).getProgram_name());
        // 10:00 is outside, so the end time is exclusive.
        assertNull(ProgramsFragment.currentProgram(dayParting, at(Calendar.MONDAY, 10, 0)));
        assertNull(ProgramsFragment.currentProgram(dayParting, at(Calendar.MONDAY, 7, 59)));
        // A Tuesday time picks Tuesday's program, so the day is matched before the hours.
        assertEquals("Terça", ProgramsFragment.currentProgram(dayParting, at(Calendar.TUESDAY, 9, 30)).getProgram_name());
        // Wednesday has no Day entry, giving null rather than another day's program.
        assertNull(ProgramsFragment.currentProgram(dayParting, at(Calendar.WEDNESDAY, 9, 30)));
    }

    /**
     * One program from 08:00 to 10:00 on the given weekday, the window every assertion above
     * probes.
     */
    private static Day day(int dayOfWeek, String name) {
        Program program = new Program();
        program.setProgram_name(name);
        program.setProgram_hour_start("08:00");
        program.setProgram_hour_end("10:00");
        Day day = new Day();
        day.setDay(dayOfWeek);
        day.setPrograms(Arrays.asList(program));
        return day;
    }

    /**
     * Only weekday, hour and minute are set; the date stays in the current week and the seconds
     * keep their current value.
     */
    private static Calendar at(int dayOfWeek, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }
}
