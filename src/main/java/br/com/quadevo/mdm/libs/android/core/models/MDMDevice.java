/*
 * Snapshot of device facts (platform, OS version, root flag, maker, model, codename, carrier and
 * enabled accessibility services) stamped with a time. It converts to and from JSON through the
 * JsonSerializable pair toJson and fromJson. Both directions use the same names and timestamp
 * pattern, so toJson output can be read back by fromJson or the JSON constructor. Comparison
 * ignores the timestamp, so snapshots taken at different moments can match.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.text.TextUtils;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMDevice implements JsonSerializable {

    /**
     * Both field-taking constructors set this to the creation time. The JSON constructor leaves it
     * null until fromJson parses it.
     */
    private Date dateTime;
    private String platform;
    private String systemVersion;
    private boolean isRooted;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceCodename;
    private String carrier;
    /**
     * The array is stored and returned as the same reference. Changes made to the array passed in,
     * or to the one the getter returns, show up in this object.
     */
    private String[] enabledAccessibilityServices;

    public MDMDevice() {
        this.dateTime = new Date();
    }

    public MDMDevice(String platform, String systemVersion, boolean isRooted, String deviceManufacturer, String deviceModel, String deviceCodename, String carrier, String[] enabledAccessibilityServices) {
        this.dateTime = new Date();
        this.platform = platform;
        this.systemVersion = systemVersion;
        this.isRooted = isRooted;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.deviceCodename = deviceCodename;
        this.carrier = carrier;
        this.enabledAccessibilityServices = enabledAccessibilityServices;
    }

    public MDMDevice(JSONObject data) {

        fromJson(data);

    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getSystemVersion() {
        return this.systemVersion;
    }

    public boolean isRooted() {
        return this.isRooted;
    }

    public String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getDeviceCodename() {
        return this.deviceCodename;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String[] getEnabledAccessibilityServices() {
        return this.enabledAccessibilityServices;
    }

    /**
     * This overloads rather than overrides equals(Object), so collections and equals(Object)
     * callers still compare by identity. dateTime is not compared. Fields compare null-safely:
     * two null fields are equal.
     */
    public boolean equals(MDMDevice mdmDevice) {
        return  mdmDevice != null &&
                TextUtils.equals(mdmDevice.platform, this.platform) &&
                TextUtils.equals(mdmDevice.systemVersion, this.systemVersion) &&
                mdmDevice.isRooted == this.isRooted &&
                TextUtils.equals(mdmDevice.deviceManufacturer, this.deviceManufacturer) &&
                TextUtils.equals(mdmDevice.deviceModel, this.deviceModel) &&
                TextUtils.equals(mdmDevice.deviceCodename, this.deviceCodename) &&
                TextUtils.equals(mdmDevice.carrier, this.carrier) &&
                Arrays.equals(mdmDevice.enabledAccessibilityServices, this.enabledAccessibilityServices);
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. It uses the default time zone and drops milliseconds. Z writes the
            // offset without a colon, as in -0300, and fromJson uses the same pattern to parse it
            // back.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            json.put("dateTime", df.format(this.dateTime));
            json.put("platform", this.platform);
            json.put("systemVersion", this.systemVersion);
            json.put("isRooted", this.isRooted);
            json.put("deviceManufacturer", this.deviceManufacturer);
            json.put("deviceModel", this.deviceModel);
            json.put("deviceCodename", this.deviceCodename);
            // With org.json, a null string value removes the name rather than storing null.
            // fromJson's optString calls then read such names back as null.
            json.put("carrier", this.carrier);

            JSONArray accessibilities = new JSONArray();
            // A null array makes this loop throw, and the empty catch swallows it. The result then
            // keeps everything put earlier and lacks only this array. Any other failure likewise
            // returns a partly filled object.
            for(String acessibility : this.enabledAccessibilityServices) {
                accessibilities.put(acessibility);
            }
            json.put("enabledAccessibilityServices", accessibilities);

        } catch (Exception ex) {

        }

        return json;

    }

    /**
     * Fields are read in order and the first mistyped one stops the read. A text field that
     * toJson left out because it was null is read as null. Earlier fields keep their new values
     * and later ones keep their old values, or null when built from the JSON constructor.
     */
    @Override
    public void fromJson(JSONObject data) {

        try {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // A missing or unparsable timestamp throws here, before any field changes, so the
            // object is left as it was.
            this.dateTime = df.parse(data.getString("dateTime"));
            this.platform = data.optString("platform", null);
            this.systemVersion = data.optString("systemVersion", null);
            // For example, JSON without isRooted updates dateTime, platform and systemVersion,
            // then stops. isRooted and every later field keep their previous values.
            this.isRooted = data.getBoolean("isRooted");
            this.deviceManufacturer = data.optString("deviceManufacturer", null);
            this.deviceModel = data.optString("deviceModel", null);
            this.deviceCodename = data.optString("deviceCodename", null);
            this.carrier = data.optString("carrier", null);
            JSONArray accessibilities = data.getJSONArray("enabledAccessibilityServices");
            List<String> accessibilitiesList = new ArrayList<>();
            for(int i=0; i < accessibilities.length(); i++) {
                accessibilitiesList.add(accessibilities.getString(i));
            }
            // The field is replaced only after every element has been read, so a failure inside
            // the loop keeps the previous array.
            this.enabledAccessibilityServices = accessibilitiesList.toArray(new String[0]);

        } catch (Exception ex) {

        }

    }
}
