/*
 * Robolectric tests of the discovery thread and the roaming check. They are driven through the
 * telephony shadow and a ServerConfig built from JSON. Results come from the stub server's
 * recorded requests, from static SdkState and AppLog values, and from "Event <name>" log lines
 * that events() reduces to their names. Each test sets the static SdkState fields it depends on.
 */
package com.lordatra.smi.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.tasks.AppLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Discovery, roaming watch. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private Context context;
    private TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the second space-separated word of each log line under SmiSdk.TAG that starts with
     * "Event ", in logging order. For example, "Event roaming_started" gives "roaming_started".
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SmiSdk.TAG)) {
            if (item.msg.startsWith("Event ")) {
                events.add(item.msg.split(" ")[1]);
            }
        }
        return events;
    }

    @Test
    public void discoveryPostsTheSimToTheConfiguredServer() throws Exception {
        shadowOf(telephony).setSimOperator("72405");
        shadowOf(telephony).setSimOperatorName("Operadora Teste");
        SdkState.state = 0;
        SdkState.serverConfig = new ServerConfig(new JSONObject("{\"url\":\"https://discovery.mysdk.example/discover\"}"));
        // The earlier count makes the assertion below require exactly one new /discover request,
        // whatever the shared stub server already holds.
        int before = StubServer.received("discovery.mysdk.example", "/discover").size();

        DiscoveryThread discovery = new DiscoveryThread(context);
        discovery.start();
        // join waits at most 10 s. If the thread is still running after that, the assertions see
        // only what it has done so far.
        discovery.join(10000);

        List<StubServer.Request> sent = StubServer.received("discovery.mysdk.example", "/discover");
        assertEquals(before + 1, sent.size());
        // The new request body must contain the app's package name. Afterwards state must be 1,
        // AppLog must be enabled, and "discovery" must be the only event logged.
        assertTrue(sent.get(before).body.contains("com.galrevik.fm.br"));
        assertEquals(1, SdkState.state);
        assertTrue(AppLog.isEnabled());
        assertEquals(List.of("discovery"), events());
    }

    @Test
    public void discoveryWithoutAUsableSimSendsNothing() throws Exception {
        // The test expects this three-digit operator code to make discovery send nothing. The
        // separate /nosim path keeps earlier /discover requests out of the check.
        shadowOf(telephony).setSimOperator("724");
        SdkState.serverConfig = new ServerConfig(new JSONObject("{\"url\":\"https://discovery.mysdk.example/nosim\"}"));
        DiscoveryThread discovery = new DiscoveryThread(context);
        discovery.start();
        discovery.join(10000);
        assertTrue(StubServer.received("discovery.mysdk.example", "/nosim").isEmpty());
    }

    @Test
    public void roamingChangesAreReportedAndTurnSponsoredDataOff() {
        SdkState.state = 1;
        // The check runs three times. The first run sees roaming start, turns AppLog off and logs
        // roaming_started. The second run, still roaming, must add no event. The third run sees
        // roaming end and turns AppLog back on, so exactly two events appear.
        RoamingScheduler scheduler = new RoamingScheduler(context);
        shadowOf(telephony).setIsNetworkRoaming(true);
        new RoamingCheckTask(scheduler).run();
        assertFalse(AppLog.isEnabled());
        new RoamingCheckTask(scheduler).run();
        shadowOf(telephony).setIsNetworkRoaming(false);
        new RoamingCheckTask(scheduler).run();

        assertTrue(AppLog.isEnabled());
        assertEquals(List.of("roaming_started", "roaming_ended"), events());
    }
}
