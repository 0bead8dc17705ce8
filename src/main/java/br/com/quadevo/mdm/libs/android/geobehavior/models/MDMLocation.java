/*
 * Location value that can be serialized and that round-trips through JSON with the keys latitude,
 * longitude and accuracy. The JSON constructor fills the fields through fromJson.
 */
package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A place where a snapshot was taken: latitude, longitude and accuracy in meters.
 */
public class MDMLocation implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 2196482731029474615L;

    private double latitude;
    private double longitude;
    private float accuracy;

    public MDMLocation(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public MDMLocation(JSONObject json) {
        this.fromJson(json);
    }

    @Override
    public JSONObject toJson() {
        // For doubles, put throws only on NaN or infinite values. The catch prints the error and
        // returns the keys written before the failure.
        JSONObject question = new JSONObject();
        try {
            question.put("latitude", this.latitude);
            question.put("longitude", this.longitude);
            question.put("accuracy", this.accuracy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        // optDouble gives NaN for a missing or non-numeric key, so partial JSON yields NaN fields
        // rather than an error. A NaN accuracy stays NaN after the float cast.
        this.latitude = json.optDouble("latitude");
        this.longitude = json.optDouble("longitude");
        this.accuracy = (float) json.optDouble("accuracy");
    }
}
