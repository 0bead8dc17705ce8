/*
 * Checks that an exception logged through LogHandler reaches the /gelf path of the log host as a
 * JSON report carrying the module name, the app package and the battery state. DebugInfo is
 * started first, then a battery broadcast is sent, then the exception is logged. The report and
 * DebugInfo's text dump are expected to hold what that broadcast carried.
 */
package br.com.quadevo.mdm.libs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.UUID;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import stubserver.StubServer;

/** Error reports carry the device facts, battery included. */
public class LogHandlerTest extends MDMTestSupport {

    @Test
    public void errorReportCarriesModuleAndDeviceFacts() throws Exception {
        DebugInfo.start(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        settle();
        // A random suffix makes the message unique, so the loop below can pick this test's report
        // out of every request the log path has recorded, including those of earlier tests.
        String message = "failure " + UUID.randomUUID();
        LogHandler.logException(new IllegalStateException(message), "mdm-test", 4);
        settle();

        JSONObject report = null;
        // If several requests match, the last one is kept. If none matches, report stays null and
        // the first assertion throws.
        for (StubServer.Request request : StubServer.received("graylog.mysdk.example", "/gelf")) {
            if (request.body.contains(message)) {
                report = new JSONObject(request.body);
            }
        }
        assertEquals("mdm-test", report.getString("moduleName"));
        assertEquals("com.galrevik.fm.br", report.getString("appPackageName"));
        assertEquals("true", report.getString("batteryCharging"));
        assertEquals(80, report.getInt("batteryPercentage"));
        // EXTRA_TEMPERATURE is given in tenths of a degree Celsius, so 315 is 31.5 and the report
        // reads back as 31.
        assertEquals(31, report.getInt("batteryTemperature"));
        assertTrue(DebugInfo.getString().contains("Battery Percentage: 80"));
    }
}
