package com.lordatra.smi.discovery;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * What discovery found: the pushed server config, the saved settings, the state (1 discovered,
 * 0 not), and the roaming and sync flags the roaming watch reads.
 */
public final class SdkState {
    public static ServerConfig serverConfig;
    public static SavedConfig savedConfig;
    public static int state = 0;
    static volatile boolean synced = false;
    private static volatile boolean roaming = false;

    private SdkState() {
    }

    /**
     * Restores the server config that discovery stored: the stored JSON object among the
     * preferences.
     */
    public static void loadConfig(SharedPreferences prefs) {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String && ((String) entry.getValue()).startsWith("{")) {
                try {
                    serverConfig = new ServerConfig(new JSONObject((String) entry.getValue()));
                } catch (Exception e) {
                    // not a stored config
                }
            }
        }
    }

    public static boolean wasRoaming() {
        return roaming;
    }

    public static void setWasRoaming(boolean wasRoaming) {
        roaming = wasRoaming;
    }

    public static boolean isSynced() {
        return synced;
    }
}
