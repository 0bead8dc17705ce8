package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The weather at a behaviour sample: a condition name and the temperature in degrees Celsius.
 * A null field is left out of the toJson output.
 */
public class MDMWeather implements Serializable, JsonSerializable {

    private static final long serialVersionUID = -5123008867104952203L;

    private String condition;
    private Integer temperature;

    public MDMWeather(JSONObject json) {
        this.fromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject question = new JSONObject();
        try {
            question.put("condition", this.condition);
            question.put("temperature", this.temperature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        this.condition = json.has("condition") ? json.optString("condition") : null;
        this.temperature = json.has("temperature") ? json.optInt("temperature") : null;
    }
}
