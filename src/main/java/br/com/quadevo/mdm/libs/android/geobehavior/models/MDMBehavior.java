/*
 * Records one timestamped sample of device context: the detected activity name, headphone state,
 * weather, battery, the connected Wi-Fi network and the visible ones. toJson writes the timestamp
 * as text, nests each part's own toJson output and leaves out null parts. fromJson reverses this
 * by building each nested model from its sub-object. resolveActivityType turns a numeric activity
 * id into the name stored in activityType. Both directions use the same date pattern, so a written
 * sample reads back to the same second.
 */
package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMBehavior implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 5436691286321111217L;

    private Date dateTime;
    private String activityType;
    private Boolean headphonePluggedIn;
    private MDMWeather weather;
    private MDMBattery battery;
    private MDMWifi wifiConnected;
    private MDMWifi[] wifiAvailable;

    public MDMBehavior(Date dateTime, String activityType, Boolean headphonePluggedIn, MDMWeather weather, MDMBattery battery, MDMWifi wifiConnected, MDMWifi[] wifiAvailable) {
        this.dateTime = dateTime;
        this.activityType = activityType;
        this.headphonePluggedIn = headphonePluggedIn;
        this.weather = weather;
        this.battery = battery;
        this.wifiConnected = wifiConnected;
        this.wifiAvailable = wifiAvailable;
    }

    public MDMBehavior(JSONObject json) {
        this.fromJson(json);
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Boolean getHeadphonePluggedIn() {
        return headphonePluggedIn;
    }

    public MDMWeather getWeather() {
        return weather;
    }

    public MDMBattery getBattery() {
        return battery;
    }

    public MDMWifi getWifiConnected() {
        return wifiConnected;
    }

    public MDMWifi[] getWifiAvailable() {
        return wifiAvailable;
    }

    // Maps detected activity type ids to their names
    public static String resolveActivityType(int activityTypeId) {
        // Any id not listed, such as 6, returns "UNKNOWN", the same as 4, so the result is never
        // null.
        String activityType;

        switch (activityTypeId) {
            case 0:
                activityType = "IN_VEHICLE";
                break;
            case 1:
                activityType = "ON_BICYCLE";
                break;
            case 2:
                activityType = "ON_FOOT";
                break;
            case 7:
                activityType = "WALKING";
                break;
            case 8:
                activityType = "RUNNING";
                break;
            case 3:
                activityType = "STILL";
                break;
            case 5:
                activityType = "TILTING";
                break;
            case 16:
                activityType = "IN_ROAD_VEHICLE";
                break;
            case 17:
                activityType = "IN_RAIL_VEHICLE";
                break;
            case 4:
            default:
                activityType = "UNKNOWN";
                break;
        }

        return activityType;
    }

    @Override
    public JSONObject toJson() {
        JSONObject question = new JSONObject();
        try {

            // A new formatter on each call means no SimpleDateFormat state is shared. The pattern
            // keeps only seconds and the zone offset, so 10:15:30.250 is written as 10:15:30 plus
            // the offset, and the milliseconds are lost.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // A null dateTime makes format throw, and the catch then returns an object with no
            // keys at all.
            question.put("dateTime", dateFormat.format(this.dateTime));

            if (this.activityType != null) {
                question.put("activityType", this.activityType);
            }
            if (this.headphonePluggedIn != null) {
                question.put("headphonePluggedIn", this.headphonePluggedIn);
            }
            if (this.weather != null) {
                question.put("weather", this.weather.toJson());
            }
            if (this.battery != null) {
                question.put("battery", this.battery.toJson());
            }
            if (this.wifiConnected != null) {
                question.put("wifiConnected", this.wifiConnected.toJson());
            }

            JSONArray behaviors = new JSONArray();
            // A null wifiAvailable array or a null element throws here, so the wifiAvailable key
            // is missing while the keys written before it remain.
            for (MDMWifi behavior : this.wifiAvailable) {
                behaviors.put(behavior.toJson());
            }
            question.put("wifiAvailable", behaviors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        try {
            // If the dateTime key is missing, getString throws and the catch skips every field
            // after it, so those fields keep their prior values.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // This must use the same pattern as toJson; a malformed date is read as null, and the
            // other fields are still read.
            this.dateTime = dateFormat.parse(json.getString("dateTime"), new ParsePosition(0));
            // activityType and headphonePluggedIn are left out by toJson when null, and stay unset.
            if (json.has("activityType"))
                this.activityType = json.getString("activityType");

            if (json.has("headphonePluggedIn"))
                this.headphonePluggedIn = json.getBoolean("headphonePluggedIn");

            // A key that is present with a non-object value makes getJSONObject throw, which stops
            // reading the keys that follow.
            if (json.has("weather"))
                this.weather = new MDMWeather(json.getJSONObject("weather"));

            // Errors inside the battery's own parsing are caught there, so they don't stop this
            // method.
            if (json.has("battery"))
                this.battery = new MDMBattery(json.getJSONObject("battery"));

            if (json.has("wifiConnected"))
                this.wifiConnected = new MDMWifi(json.getJSONObject("wifiConnected"));

            // Without this key, wifiAvailable keeps its prior value, which is null for an object
            // built from JSON.
            if (json.has("wifiAvailable")) {
                JSONArray wifisJson = json.getJSONArray("wifiAvailable");
                List<MDMWifi> behaviors = new ArrayList<>();
                // The field is assigned only after every element has parsed, so a non-object
                // element leaves it unchanged, and an empty JSON array gives a length-0 array.
                for (int i = 0; i < wifisJson.length(); i++) {
                    JSONObject objJson = wifisJson.getJSONObject(i);
                    MDMWifi behaviorSubJson = new MDMWifi(objJson);
                    behaviors.add(behaviorSubJson);
                }
                this.wifiAvailable = behaviors.toArray(new MDMWifi[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
