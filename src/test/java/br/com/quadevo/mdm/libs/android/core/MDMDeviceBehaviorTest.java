package br.com.quadevo.mdm.libs.android.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import stubserver.StubServer;

/** M6: the device snapshot is sent once, then only after the configured days. */
public class MDMDeviceBehaviorTest extends MDMTestSupport {

    @Test
    public void snapshotIsSentToTheDeviceEndpointAndNotRepeatedTheSameDay() throws Exception {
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
}
