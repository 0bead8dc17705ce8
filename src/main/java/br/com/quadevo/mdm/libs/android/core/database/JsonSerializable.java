package br.com.quadevo.mdm.libs.android.core.database;

import org.json.JSONObject;

/**
 * A model that is written to and read from JSON.
 */
public interface JsonSerializable {
    JSONObject toJson();

    void fromJson(JSONObject json);
}
