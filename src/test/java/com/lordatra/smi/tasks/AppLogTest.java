/*
 * Tests one AppLog session flow with a ServerConfig listing one sponsored domain and one app. A
 * session for a page on that domain must reach STATE_SESSION, take that domain list and set the
 * static webView and pendingTask. It must also post a status notification naming the domain. A
 * second session for the same page must post nothing, and a page on another domain must give
 * STATE_DIRECT.
 */
package com.lordatra.smi.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lordatra.smi.StatusNotifier;
import com.lordatra.smi.discovery.SdkState;
import com.lordatra.smi.discovery.ServerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The tasks AppLog runs: pushed lists, status notifier, result web view, notify-or-not. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @Test
    public void sessionRunsTheStatusTasksAndFollowsThePushedLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkState.state = 1;
        // notifier and iconReady are static, so they are cleared first; otherwise the wait below
        // could see values left by an earlier session.
        AppLog.notifier = null;
        StatusNotifier.iconReady = false;
        SdkState.serverConfig = new ServerConfig(new JSONObject(
                "{\"domains\":[\"promo.mysdk.example\"],\"apps\":[\"com.galrevik.fm.br\"]}"));

        AppLog session = AppLog.create(context, "http://promo.mysdk.example/radio.html", null, "key-1", true);
        // Up to 100 rounds of draining the main looper and sleeping 20 ms, about two seconds. This
        // lets both posted main-thread work and other threads advance until iconReady turns true.
        for (int i = 0; i < 100 && !StatusNotifier.iconReady; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(AppLog.STATE_SESSION, session.getState());
        assertEquals(List.of("promo.mysdk.example"), AppLog.domainList);
        assertNotNull(AppLog.webView);
        assertNotNull(AppLog.pendingTask);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; with none posted it throws
        // IndexOutOfBoundsException and the test fails.
        Notification status = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sponsored data is on for promo.mysdk.example", status.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(AppLog.notifier != null && StatusNotifier.iconReady);

        // a second session within the hour is not announced again
        notifications.cancelAll();
        AppLog.create(context, "http://promo.mysdk.example/radio.html", null, "key-1", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // a domain the operator does not sponsor loads directly
        AppLog direct = AppLog.create(context, "http://other.mysdk.example/", null, "key-1", true);
        assertEquals(AppLog.STATE_DIRECT, direct.getState());
        shadowOf(Looper.getMainLooper()).idle();
        // The config is static, so it is cleared to keep it from reaching later tests in the same
        // process.
        SdkState.serverConfig = null;
    }
}
