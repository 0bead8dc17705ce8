/*
 * Exercises the program alarm from end to end: the live page's alarm control adds the program on
 * air through AlarmasManager, schedules a broadcast with the AlarmManager, and a second tap
 * removes it again. The fired broadcast is handed straight to AlarmasBroadcastReceiver and the
 * posted notification text is checked. A plain calculation test covers when the alarm is set, and
 * a third test starts NotificationsHandlerService with nothing running and expects it to open
 * LoaderActivity. The stub server is started once for the class, before any test runs.
 */
package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.LoaderActivity;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.receivers.AlarmasBroadcastReceiver;
import com.galrevik.fm.br.services.NotificationsHandlerService;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.br.utils.AlarmasManagerAccess;
import com.galrevik.fm.businesslayer.Program;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

import stubserver.StubServer;

/** An alarm for the program on air is added from the live page, fires, and is removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
public class AlarmsTest {

    /**
     * Runs once before every test here, since openLivePage's start-up chain fetches its data from
     * the stub server.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void alarmIsSetFromTheLivePageNotifiesAndIsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StreamingActivity live = StreamingActivityTest.openLivePage();
        TextView program = (TextView) live.findViewById(R.id.txvProgramAndHost);
        // The program name fills in later, so the test waits for it; the name check further down
        // compares the stored alarm against this text.
        StreamingActivityTest.waitFor(() -> program.getText().length() > 0);

        live.findViewById(R.id.layoutAlarm).performClick();
        // Idling the main looper lets the click's confirmation dialog appear; without this,
        // getLatestAlertDialog could return an earlier dialog or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Confirming the dialog should store exactly one program, the one now on air.
        assertEquals(1, AlarmasManager.GetListPrograms(app).size());
        Program alarm = AlarmasManager.GetListPrograms(app).get(0);
        assertTrue(program.getText().toString().contains(alarm.getProgram_name()));
        // The scheduled alarm's PendingIntent keeps the intent it would broadcast, so the test can
        // check its target without waiting for the alarm time.
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmasBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

        // The receiver is called directly with that intent instead of moving the clock to the
        // alarm time.
        new AlarmasBroadcastReceiver().onReceive(app, fired);
        List<String> notices = new ArrayList<>();
        for (Notification notice : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The text of every posted notification is gathered, so a failing assertion prints
            // them all.
            notices.add(notice.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(notices.toString(), notices.contains("¡" + alarm.getProgram_name() + " está a punto de empezar!"));

        // A second tap on the same control removes the alarm; no dialog is confirmed here.
        live.findViewById(R.id.layoutAlarm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(AlarmasManager.isProgramAdded(app, alarm));
    }

    @Test
    public void alarmTimeIsFiveMinutesBeforeTheNextStart() {
        Program program = new Program();
        program.setProgram_hour_start("18:00");
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.DECEMBER, 16, 17, 0, 0);
        // The clone keeps whatever milliseconds getInstance gave, so they are cleared to zero, and
        // nextAlarmTime must also return a time on a whole second.
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, 17);
        expected.set(Calendar.MINUTE, 55);
        expected.set(Calendar.MILLISECOND, 0);
        // Now 17:00 and start 18:00 gives 17:55 on the same day.
        assertEquals(expected.getTimeInMillis(), AlarmasManagerAccess.nextAlarmTime(program, now));
        // At 18:00 that day's 17:55 has already passed, so the expected time moves one day on to
        // 17:55 tomorrow.
        now.set(Calendar.HOUR_OF_DAY, 18);
        expected.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(expected.getTimeInMillis(), AlarmasManagerAccess.nextAlarmTime(program, now));
    }

    @Test
    public void tappingTheAlarmNoticeOpensTheAppWhenItIsNotRunning() throws Exception {
        Robolectric.buildService(NotificationsHandlerService.class).create().startCommand(0, 1);
        Intent opened = null;
        // Polls up to 100 times, 20 ms apart, running the main looper's queued work each time,
        // until an activity start is recorded.
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(LoaderActivity.class.getName(), opened.getComponent().getClassName());
    }
}
