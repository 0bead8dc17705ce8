/*
 * Checks the config sync run through ConfigUpdateReceiver and the boot path in BootReceiver. A
 * broadcast to ConfigUpdateReceiver stores the server's config in MDMConfig and schedules the next
 * sync alarm. A boot broadcast schedules that alarm and sends a broadcast to QueueReceiver.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;

/** Config sync with its alarm, and the boot receiver. */
public class ConfigUpdateReceiverTest extends MDMTestSupport {

    /**
     * Lists the target component of every scheduled alarm, so a test can check which receivers
     * were armed. getShortClassName strips the package only when the class sits inside the app's
     * package and returns the full name otherwise, so the check compares against
     * ConfigUpdateReceiver's full name.
     */
    private List<String> alarmTargets() {
        List<String> targets = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        return targets;
    }

    @Test
    public void syncStoresTheServerConfigAndArmsTheNextSync() throws Exception {
        context.sendBroadcast(new Intent(context, ConfigUpdateReceiver.class));
        settle();

        // The day count and the permission title read back as the values the server sent, not the
        // defaults.
        assertEquals(7, MDMConfig.getDaysToSendAppbehavior(context));
        assertEquals("Apps instalados", MDMConfig.getTitlePermissionAppBehavior(context));
        assertEquals(3, MDMConfig.getAttemptsToSendQueueItem(context));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next sync alarm fires two days after the recorded update time: 2 × 86,400,000 ms is
        // 172,800,000 ms.
        assertEquals(MDMConfig.getLastUpdateDate(context).getTime() + 2 * 86400000L, alarm.getTriggerAtMs());
    }

    @Test
    public void bootArmsTheConfigSyncAndRunsTheQueue() throws Exception {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmTargets().toString(), alarmTargets().contains(ConfigUpdateReceiver.class.getName()));
        // The first broadcast sent at boot is addressed to QueueReceiver, so the queue is worked
        // through at boot without waiting for an alarm.
        assertTrue(shadowOf(context).getBroadcastIntents().get(0).getComponent().getClassName().equals(QueueReceiver.class.getName()));
    }
}
