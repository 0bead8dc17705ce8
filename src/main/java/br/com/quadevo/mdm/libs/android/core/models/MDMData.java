/*
 * Serializable key/value record with an encryption flag and a timestamp, changed through plain
 * setters. toJson carries the key, value and flag for transport but not the date, while toString
 * shows all four fields.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MDMData implements Serializable {

    private static final long serialVersionUID = 1202419461415795024L;

    private String key;
    private String value;
    private Date date;
    private Boolean encrypted;

    public MDMData(){

    }

    public MDMData(String key, String value, Boolean encrypted, Date datetime) {
        this.key = key;
        this.value = value;
        this.date = datetime;
        this.encrypted = encrypted;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date datetime) {
        this.date = datetime;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Builds a new JSONObject on each call and leaves the date out. With org.json, putting a null
     * value removes the name, so a null key, value or flag is simply absent from the result.
     */
    public JSONObject toJson() {
        JSONObject mdmDataJson = new JSONObject();

        try {

            mdmDataJson.put("key", getKey());
            mdmDataJson.put("value", getValue());
            mdmDataJson.put("encrypted", getEncrypted());

        } catch (JSONException e) {
            // The error is logged and the object built so far is returned, so callers get possibly
            // partial JSON rather than an exception.
            Log.e("MDMData::toJson", "Erro ao converter dados para JSON", e);
        }

        return mdmDataJson;
    }

    @Override
    public String toString() {
        return "MDMData{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", date=" + date +
                ", encrypted=" + encrypted +
                '}';
    }
}
