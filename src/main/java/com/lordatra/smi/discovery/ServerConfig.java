package com.lordatra.smi.discovery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoint settings a discovery response pushes: where discovery is asked next ("url"), the
 * HTTP proxy to reach it through ("proxyHost", "proxyPort"), and the sponsored domains and apps
 * ("domains", "apps").
 */
public final class ServerConfig {
    private final JSONObject pu;

    public ServerConfig() {
        this.pu = new JSONObject();
    }

    public ServerConfig(JSONObject pu) throws JSONException {
        this.pu = new JSONObject(pu.toString());
    }

    public String resolveUrl(String defaultUrl) {
        return pu.optString("url", defaultUrl);
    }

    public boolean isProxy() {
        return pu.has("proxyHost");
    }

    public String proxyHost() {
        return pu.optString("proxyHost", null);
    }

    public int proxyPort() {
        return pu.optInt("proxyPort", 80);
    }

    public JSONArray domains() {
        return pu.optJSONArray("domains");
    }

    public JSONArray apps() {
        return pu.optJSONArray("apps");
    }
}
