/*
 * Checks when MDMDeviceBehavior.start posts the device snapshot to the /behavior/ path of the
 * device host. A first start posts it and leaves it readable through Database. A second start on
 * the same day posts nothing. A stored date moved past the interval does not cause a resend on its
 * own when the rest of the snapshot is unchanged.
 */
package br.com.quadevo.mdm.libs.android.core;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.models.MDMDevice;
import stubserver.StubServer;

/** The device snapshot is sent once, then only after the configured days. */
public class MDMDeviceBehaviorTest extends MDMTestSupport {

    @Test
    public void snapshotIsSentToTheDeviceEndpointAndNotRepeatedTheSameDay() throws Exception {
        // Counts are taken before and after the starts, because the recorded requests include
        // those of earlier tests.
        int before = StubServer.received("mdm-device.mysdk.example", "/behavior/").size();
        MDMDeviceBehavior.start(context);
        settle();
        MDMDeviceBehavior.start(context);
        settle();

        List<StubServer.Request> sent = StubServer.received("mdm-device.mysdk.example", "/behavior/");
        assertEquals(before + 1, sent.size());
        JSONObject device = new JSONObject(sent.get(before).body);
        assertEquals("android", device.getString("platform"));
        assertEquals(android.os.Build.MODEL, device.getString("deviceModel"));
    }

    @Test
    public void unchangedDeviceWithoutCarrierIsNotSentAgainAfterTheInterval() throws Exception {
        // The SIM operator name is cleared before the first start, so both snapshots are taken
        // without one.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(null);
        MDMDeviceBehavior.start(context);
        settle();
        // the stored snapshot is older than the configured days
        JSONObject stored = new JSONObject(Database.readJson(context, MDMDevice.class));
        stored.put("dateTime", "2020-01-01T10:00:00+0000");
        Database.saveJson(context, stored.toString(), MDMDevice.class);
        int before = StubServer.received("mdm-device.mysdk.example", "/behavior/").size();
        MDMDeviceBehavior.start(context);
        settle();

        // Only the date moved past the interval. With the rest of the snapshot unchanged, the
        // request count stays the same.
        assertEquals(before, StubServer.received("mdm-device.mysdk.example", "/behavior/").size());
    }
}
