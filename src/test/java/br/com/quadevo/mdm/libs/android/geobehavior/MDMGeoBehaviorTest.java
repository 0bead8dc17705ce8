/*
 * Checks what MDMGeoBehavior.start posts to the behavior path of the geo host. locate(-22.9, 500)
 * produces no request while locate(-22.95, 20) does, and the posted latitude shows which one was
 * sent. A second test checks that the posted dates stay readable when the default locale uses
 * other digits and another calendar. It also parses the JSON back through MDMSnapshot and
 * MDMBehavior.
 */
package br.com.quadevo.mdm.libs.android.geobehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMBehavior;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMSnapshot;
import stubserver.StubServer;

/** A precise enough location is sent as a visit snapshot; a rough one is not. */
public class MDMGeoBehaviorTest extends MDMTestSupport {

    @Test
    public void preciseLocationIsSentAsASnapshot() throws Exception {
        setWifi(true);
        int before = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v1/behavior").size();
        locate(-22.9, 500);
        MDMGeoBehavior.start(context);
        settle();
        locate(-22.95, 20);
        MDMGeoBehavior.start(context);
        settle();

        List<StubServer.Request> sent = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v1/behavior");
        // Only one request is added, and the latitude check shows it came from the second
        // location.
        assertEquals(before + 1, sent.size());
        JSONObject snapshot = new JSONObject(sent.get(before).body);
        assertEquals(-22.95, snapshot.getJSONObject("location").getDouble("latitude"), 0.0001);
        assertEquals(1, snapshot.getJSONArray("behaviors").length());
    }

    @Test
    public void snapshotKeepsPlainDatesUnderAnyLocaleAndReadsBackWhole() throws Exception {
        setWifi(true);
        locate(-22.95, 20);
        Locale locale = Locale.getDefault();
        // Thai digits and the Buddhist calendar
        Locale.setDefault(new Locale("th", "TH", "TH"));
        // The locale is restored in finally, so a failure here does not leave later tests running
        // under it.
        try {
            MDMGeoBehavior.start(context);
            settle();
        } finally {
            Locale.setDefault(locale);
        }

        List<StubServer.Request> sent = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v1/behavior");
        JSONObject json = new JSONObject(sent.get(sent.size() - 1).body);
        MDMSnapshot snapshot = new MDMSnapshot(json);
        // The first four characters must parse as the current Gregorian year. This fails if the
        // date was written with Thai digits or a Buddhist-era year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), Integer.parseInt(json.getString("visitStart").substring(0, 4)));
        assertNotNull(snapshot.getVisitStart());
        // a behaviour without an activity type keeps the fields read after it
        MDMBehavior behavior = snapshot.getBehaviors()[0];
        assertEquals(false, behavior.getHeadphonePluggedIn());
        assertNotNull(behavior.getWifiAvailable());
    }
}
