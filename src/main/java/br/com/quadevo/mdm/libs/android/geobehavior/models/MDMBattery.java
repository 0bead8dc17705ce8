/*
 * Holds one battery reading (percentage, charging flag, temperature) as boxed fields that may be
 * null, and converts it to and from a flat JSON object whose keys match the field names. After
 * construction, fromJson is the only code here that changes the fields. Both conversions catch and
 * print any exception and keep whatever they did before it.
 */
package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMBattery implements Serializable, JsonSerializable {

    private static final long serialVersionUID = -261136369654651070L;

    private Integer percentage;
    private Boolean charging;
    private Integer temperature;

    public MDMBattery(Integer percentage, Boolean charging, Integer temperature) {
        this.percentage = percentage;
        this.charging = charging;
        this.temperature = temperature;
    }

    /**
     * Fields start null, so a key that is missing, or that comes after a failing key, leaves its
     * field null.
     */
    public MDMBattery(JSONObject json) {
        this.fromJson(json);
    }

    public Integer getPercentage() {
        return percentage;
    }

    public Boolean getCharging() {
        return charging;
    }

    public Integer getTemperature() {
        return temperature;
    }

    @Override
    public JSONObject toJson() {
        JSONObject question = new JSONObject();
        try {
            question.put("percentage", this.percentage);
            question.put("charging", this.charging);
            question.put("temperature", this.temperature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        try {
            // A key that toJson left out because its value was null keeps the field's prior value.
            // The first non-matching key stops reading.
            if (json.has("percentage"))
                this.percentage = json.getInt("percentage");
            if (json.has("charging"))
                this.charging = json.getBoolean("charging");
            if (json.has("temperature"))
                this.temperature = json.getInt("temperature");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
