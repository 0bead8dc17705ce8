/*
 * Wi-Fi value (network name, access point, signal level) that round-trips through JSON with the
 * keys ssid, bssid and level. The JSON constructor fills the fields through fromJson.
 */
package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A Wi-Fi network seen or joined: its name (SSID), access point (BSSID) and signal level in dBm.
 */
public class MDMWifi implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 8123495034471128046L;

    private String ssid;
    private String bssid;
    private int level;

    public MDMWifi(String ssid, String bssid, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }

    public MDMWifi(JSONObject json) {
        this.fromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject question = new JSONObject();
        try {
            // A null ssid or bssid makes put remove that key, so the output then lacks it.
            // fromJson reads such a missing key back as null.
            question.put("ssid", this.ssid);
            question.put("bssid", this.bssid);
            question.put("level", this.level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        // The null fallback keeps a missing name as null instead of an empty string. A missing
        // level becomes 0 through optInt.
        this.ssid = json.optString("ssid", null);
        this.bssid = json.optString("bssid", null);
        this.level = json.optInt("level");
    }
}
