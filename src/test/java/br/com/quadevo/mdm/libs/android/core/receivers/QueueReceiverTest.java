/*
 * Checks how QueueReceiver sends what Queue.enqueue stored. Priority items go out at once on any
 * connection, while others wait for Wi-Fi or for their waiting hours to pass. A failed send keeps
 * the item and schedules a retry alarm. Each test enqueues items, broadcasts to QueueReceiver to
 * run the queue, then reads back the requests seen on the report host and the next alarm.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.UUID;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.Queue;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueue;
import stubserver.StubServer;

/** The outgoing queue, its priority and Wi-Fi rules and its retry alarm. */
public class QueueReceiverTest extends MDMTestSupport {

    /**
     * Returns true when the report host got a request on path whose body equals body exactly. The
     * random campaign ids keep bodies from other tests from matching.
     */
    private boolean received(String path, String body) {
        for (StubServer.Request request : StubServer.received("mdm-report.mysdk.example", path)) {
            if (request.body.equals(body)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the trigger time of the next alarm, and fails unless that alarm targets
     * QueueReceiver.
     */
    private long nextQueueAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(QueueReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.getTriggerAtMs();
    }

    @Test
    public void priorityItemsGoAtOnceOthersWaitForWifiOrTheirHours() throws Exception {
        String later = "{\"campaign\":\"" + UUID.randomUUID() + "\"}";
        String now = "{\"campaign\":\"" + UUID.randomUUID() + "\"}";
        setWifi(false);
        Date queuedAt = new Date();
        // The non-priority item is stored with false and a known queue time, which fixes when its
        // waiting hours end.
        Queue.enqueue(Constants.NOTIFICATION_API_DELIVER_ENDPOINT, later, "POST", queuedAt, false, context);
        Queue.enqueue(Constants.NOTIFICATION_API_OPEN_ENDPOINT, now, "POST", new Date(), true, context);
        context.sendBroadcast(new Intent(context, QueueReceiver.class));
        settle();

        assertTrue(received("/open", now));
        assertFalse(received("/deliver", later));
        // Without Wi-Fi the non-priority item waits, and the alarm is set 6 hours (21,600 s) after
        // it was queued. Comparing whole seconds drops the millisecond part of both times.
        assertEquals(queuedAt.getTime() / 1000 + 6 * 3600, nextQueueAlarm() / 1000);

        setWifi(true);
        context.sendBroadcast(new Intent(context, QueueReceiver.class));
        settle();
        // Once Wi-Fi is on, a new run sends the waiting item even though its hours have not
        // passed.
        assertTrue(received("/deliver", later));
    }

    @Test
    public void priorityItemIsSentOnADeviceWithoutWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network info is removed entirely rather than marked disconnected, and the
        // priority item must still be sent.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        String now = "{\"campaign\":\"" + UUID.randomUUID() + "\"}";
        Queue.enqueue(Constants.NOTIFICATION_API_OPEN_ENDPOINT, now, "POST", new Date(), true, context);
        context.sendBroadcast(new Intent(context, QueueReceiver.class));
        settle();

        assertTrue(received("/open", now));
    }

    @Test
    public void failedPriorityItemStaysQueuedAndIsRetriedLater() throws Exception {
        // Starting from an empty queue makes the single-item count below refer to this test's own
        // item.
        Queue.refreshQueue(new MDMQueue(), context);
        // The send to this host is expected to fail, leaving the item in the queue.
        Queue.enqueue("https://offline.mysdk.example/token/", "{}", "POST", new Date(), true, context);
        long sentAt = System.currentTimeMillis();
        context.sendBroadcast(new Intent(context, QueueReceiver.class));
        settle();

        assertEquals(1, Queue.getQueue(context).getData().size());
        long retryIn = nextQueueAlarm() - sentAt;
        // The retry is set one hour after the run: at least 3,600,000 ms and under 3,660,000 ms,
        // with the extra minute allowing for time spent during the run.
        assertTrue(String.valueOf(retryIn), retryIn >= 60 * 60000 && retryIn < 61 * 60000);
        // Emptying the queue again stops the failing item from being retried during later tests.
        Queue.refreshQueue(new MDMQueue(), context);
    }
}
