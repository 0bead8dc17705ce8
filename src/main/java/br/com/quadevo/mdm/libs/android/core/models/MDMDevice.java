package br.com.quadevo.mdm.libs.android.core.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Snapshot of device facts that round-trips through toJson and fromJson.
 */
public class MDMDevice implements JsonSerializable {

    private Date dateTime;
    private String platform;
    private String systemVersion;
    private boolean isRooted;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceCodename;
    private String carrier;
    private String[] enabledAccessibilityServices;

    /**
     * dateTime always starts as the creation time; only fromJson overwrites it.
     */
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
     * callers still compare by identity. dateTime is not compared. A null string field on the
     * argument gives false even when the same field here is also null, while the accessibility
     * arrays compare null-safely.
     */
    public boolean equals(MDMDevice mdmDevice) {
        return  mdmDevice != null &&
                mdmDevice.platform != null && mdmDevice.platform.equals(this.platform) &&
                mdmDevice.systemVersion != null && mdmDevice.systemVersion.equals(this.systemVersion) &&
                mdmDevice.isRooted == this.isRooted &&
                mdmDevice.deviceManufacturer != null && mdmDevice.deviceManufacturer.equals(this.deviceManufacturer) &&
                mdmDevice.deviceModel != null && mdmDevice.deviceModel.equals(this.deviceModel) &&
                mdmDevice.deviceCodename != null && mdmDevice.deviceCodename.equals(this.deviceCodename) &&
                mdmDevice.carrier != null && mdmDevice.carrier.equals(this.carrier) &&
                Arrays.equals(mdmDevice.enabledAccessibilityServices, this.enabledAccessibilityServices);
    }

    /**
     * Any exception is swallowed, so the returned object may hold only the fields put before the
     * failure.
     */
    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            // The Z pattern writes the offset in numeric form, for example -0300. fromJson must
            // parse with the same pattern.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            json.put("dateTime", df.format(this.dateTime));
            json.put("platform", this.platform);
            json.put("systemVersion", this.systemVersion);
            json.put("isRooted", this.isRooted);
            json.put("deviceManufacturer", this.deviceManufacturer);
            json.put("deviceModel", this.deviceModel);
            json.put("deviceCodename", this.deviceCodename);
            json.put("carrier", this.carrier);

            JSONArray accessibilities = new JSONArray();
            // A null array throws here and is caught, so the JSON then lacks
            // enabledAccessibilityServices.
            for(String acessibility : this.enabledAccessibilityServices) {
                accessibilities.put(acessibility);
            }
            json.put("enabledAccessibilityServices", accessibilities);

        } catch (Exception ex) {

        }

        return json;

    }

    /**
     * Fields are read in order and the first missing or mistyped one stops the read. Earlier
     * fields keep their new values and later ones keep their old values, or null when built from
     * the JSON constructor.
     */
    @Override
    public void fromJson(JSONObject data) {

        try {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            this.dateTime = df.parse(data.getString("dateTime"));
            this.platform = data.getString("platform");
            this.systemVersion = data.getString("systemVersion");
            this.isRooted = data.getBoolean("isRooted");
            this.deviceManufacturer = data.getString("deviceManufacturer");
            this.deviceModel = data.getString("deviceModel");
            this.deviceCodename = data.getString("deviceCodename");
            this.carrier = data.getString("carrier");
            JSONArray accessibilities = data.getJSONArray("enabledAccessibilityServices");
            List<String> accessibilitiesList = new ArrayList<>();
            for(int i=0; i < accessibilities.length(); i++) {
                accessibilitiesList.add(accessibilities.getString(i));
            }
            // An empty JSON array gives an empty array, not null.
            this.enabledAccessibilityServices = accessibilitiesList.toArray(new String[0]);

        } catch (Exception ex) {

        }

    }
}
