/*
 * Exercises MDMCore and MDMConfig against the local database and the ad endpoint: the user read
 * back from getUser, how attributes are keyed, encrypted and capped, what track() sends and keeps,
 * and how a server config merges over the defaults. Attributes set with setData, setPUC and setPUE
 * sit in the MDMDataStore until track() sends them. After a track the store is empty, and the user
 * holds the audiences the response named.
 */
package br.com.quadevo.mdm.libs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.RunOnTrackFinishes;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.models.MDMData;
import br.com.quadevo.mdm.libs.android.core.models.MDMDataStore;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import stubserver.StubServer;

/** User and attributes, track, storage and config. */
public class MDMCoreTest extends MDMTestSupport {

    @Test
    public void userComesFromTheConfigAssetAndKeepsItsExternalId() {
        MDMCore.setExternalId("listener-42", context);
        MDMUser user = MDMCore.getUser(context);
        assertEquals("1207", user.getPublisherId());
        assertEquals("com.galrevik.fm.br", user.getAppId());
        assertEquals("416", user.getClientId());
        assertEquals("listener-42", user.getExternalId());
    }

    @Test
    public void attributesAreStoredWithCleanKeysAndEncryptedValues() throws Exception {
        // The key is stored as "favoriteteam": it is lowercased, and the space and the "!" are
        // dropped.
        MDMCore.setData("Favorite Team!", "Flamengo", false, context);
        MDMCore.setPUC("123.456.789-09", context);
        // A value that is not an e-mail address is not stored, so no "email" key appears. The CPF
        // from setPUC is stored under "cpf" with encrypted set.
        MDMCore.setPUE("not an e-mail", context);
        settle();

        Map<String, MDMData> data = Database.read(context, MDMDataStore.class).getData();
        assertEquals("Flamengo", data.get("favoriteteam").getValue());
        assertFalse(data.containsKey("email"));
        MDMData cpf = data.get("cpf");
        assertTrue(cpf.getEncrypted());
        // RSA (1024-bit hands.key) of the value's SHA-1, in hex
        assertTrue(cpf.getValue().matches("[0-9a-f]{256}"));
    }

    @Test
    public void attributeStoreHoldsAtMostOneHundredItems() throws Exception {
        // 105 values under the distinct keys k0 to k104 leave 100 entries: the five past the cap
        // are not kept. Which five are dropped is not checked.
        for (int i = 0; i < 105; i++) {
            MDMCore.setData("k" + i, "v", false, context);
        }
        settle();
        assertEquals(100, Database.read(context, MDMDataStore.class).getData().size());
    }

    @Test
    public void trackSendsTheAttributesAndKeepsTheAudiencesTheBackendComputed() throws Exception {
        final List<String> names = new ArrayList<>();
        MDMCore.setPUE("ana@radio.example", context);
        MDMCore.setData("team", "Flamengo", false, context);
        // The callback records each audience as name=id, so a failing assertion prints the whole
        // list.
        MDMCore.track(new RunOnTrackFinishes() {
            @Override
            public void onFinished(List<MDMAudience> audiences) {
                for (MDMAudience audience : audiences) {
                    names.add(audience.getName() + "=" + audience.getAudienceId());
                }
            }
        }, context);
        settle();

        assertTrue(names.toString(), names.contains("identified=12") && names.contains("futebol=40") && names.contains("android=7"));
        MDMUser user = MDMCore.getUser(context);
        assertEquals(3, user.getAudiences().size());
        // After the track the attribute store is empty, so attributes that were sent are not left
        // over for a later track.
        assertTrue(Database.read(context, MDMDataStore.class).getData().isEmpty());

        // Only the last request to the ad path is read, because earlier tests may have posted
        // there as well.
        List<StubServer.Request> sent = StubServer.received("mdm-ad.mysdk.example", "/mdm-ad/app");
        JSONObject body = new JSONObject(sent.get(sent.size() - 1).body);
        assertEquals(user.getPuid(), body.getString("puid"));
        Map<String, JSONObject> attributes = new HashMap<>();
        JSONArray list = body.getJSONArray("attributes");
        for (int i = 0; i < list.length(); i++) {
            // Attributes are indexed by key, so a repeated key keeps its last entry.
            attributes.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i));
        }
        // Besides the e-mail, which goes out encrypted, the body holds device attributes added by
        // the library: the phone model and the OS name.
        assertTrue(attributes.get("email").getBoolean("encrypted"));
        assertEquals(user.getPhoneModel(), attributes.get("device_model_id").getString("value"));
        assertEquals("android", attributes.get("mobile_os").getString("value"));
    }

    @Test
    public void configMergesServerValuesOverDefaultsAndKeepsAbsentOnes() throws Exception {
        // With nothing persisted, the getters return their defaults: no update date, 15 days and 3
        // attempts.
        assertNull(MDMConfig.getLastUpdateDate(context));
        assertEquals(15, MDMConfig.getDaysToSendAppbehavior(context));
        assertEquals(3, MDMConfig.getAttemptsToSendQueueItem(context));

        MDMConfig.updateAndPersist(new JSONObject("{\"daysToSendAppbehavior\":7,\"attemptsToSendQueueItem\":5,\"unknown\":1}"), context);
        // The second update carries a non-numeric day count. The assertions below show it leaves
        // the day count at the default 15 rather than the 7 from the first update, while the 5
        // attempts, absent from this update, are kept and the hours stay at their default of 6.
        MDMConfig.updateAndPersist(new JSONObject("{\"daysToSendAppbehavior\":\"abc\"}"), context);

        assertEquals(15, MDMConfig.getDaysToSendAppbehavior(context));
        assertEquals(5, MDMConfig.getAttemptsToSendQueueItem(context));
        assertEquals(6, MDMConfig.getHoursBeforeSendQueueNonWifi(context));
        assertTrue(MDMConfig.getLastUpdateDate(context) != null);
    }
}
