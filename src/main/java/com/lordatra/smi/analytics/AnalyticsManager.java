/*
 * Collects SDK usage figures from SessionTimeTracker and SdUsageTracker and turns them into a
 * string map, an Analytics object, or a Properties event logged through AppLog. refresh reads
 * whether AppLog is enabled, treating a failed check as disabled, and pushes that flag plus the
 * SDK foreground state into both trackers. buildParams and buildAnalyticsSnapshot call refresh
 * first so their figures are current, while reportToServer and buildAnalytics read the trackers as
 * they stand. Map and property keys come from decode over the ENCODED table.
 */
package com.lordatra.smi.analytics;

import com.lordatra.smi.Analytics;
import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.tasks.AppLog;
import com.lordatra.smi.util.Decoder;
import com.lordatra.smi.util.EventNames;
import com.lordatra.smi.util.SdkInfo;

import java.util.HashMap;
import java.util.Properties;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    /**
     * Byte table read by decode; each key is rebuilt from a start value plus a run of these bytes,
     * so editing any byte changes every key whose range covers it.
     */
    private static final byte[] ENCODED = {18, -3, 65, -29, 18, -23, 47, 20, 13, 22, 4, 2, 30, -18, 31, 27, 13, 3, 19, 12,
            -13, 34, 17, 5, 18, -3, 31, 10, 16, -9, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, 58, 0, 24, 26, 8, 2, 7, 29,
            -25, 33, 26, 0, 19, 11, 26, -1, 30, 14, -3, 31, 10, 16, -9, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, 14, -23,
            47, 20, 13, 22, 4, 2, 30, -18, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, -2, -19, 42, 32, -6, 1, 43, -5, 19,
            11, 64, -8, 15, 24, 17, 2, 19, 12, -65, 39, -13};
    private static int seed = 234;
    private static AnalyticsManager instance = null;
    private SdUsageTracker sdUsageTracker;
    private SessionTimeTracker sessionTimeTracker;

    /**
     * The method itself is synchronized, so only one caller can construct the shared instance.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public AnalyticsManager() {
        sdUsageTracker = new SdUsageTracker();
        sessionTimeTracker = new SessionTimeTracker();
    }

    private SdUsageTracker getSdUsageTracker() {
        return sdUsageTracker;
    }

    private SessionTimeTracker getSessionTimeTracker() {
        return sessionTimeTracker;
    }

    /**
     * Refreshes the trackers first, then stores every figure as a String, with the raw
     * SdkInfo.VERSION value under the version key.
     */
    private HashMap buildParams() {
        refresh();
        HashMap params = new HashMap();
        params.put(decode(37, ENCODED[12], ENCODED[0]), String.valueOf(SessionTimeTracker.getCellularSessionTime()));
        params.put(decode(ENCODED[49], ENCODED[49] | 0x42, ENCODED[0]), String.valueOf(SessionTimeTracker.getCellularUsage()));
        params.put(decode(37, ENCODED[6] - 1, ENCODED[57]), String.valueOf(SessionTimeTracker.getWifiSessionTime()));
        params.put(decode(ENCODED[49], 79, ENCODED[57]), String.valueOf(SessionTimeTracker.getWifiUsage()));
        params.put(decode(50, ENCODED[27], ENCODED[44]), String.valueOf(SdUsageTracker.getSdDataUsage()));
        params.put(decode(50, 48, ENCODED[41]), String.valueOf(SdkInfo.VERSION));
        return params;
    }

    /**
     * Static and without a refresh, so it logs whatever the trackers last held; unlike buildParams
     * it puts tracker values in unconverted and passes the version through Decoder.decode.
     */
    public static void reportToServer() {
        Properties prop = new Properties();
        prop.put(decode(50, 48, ENCODED[41]), Decoder.decode(SdkInfo.VERSION));
        prop.put(decode(37, ENCODED[12], ENCODED[0]), SessionTimeTracker.getCellularSessionTime());
        prop.put(decode(ENCODED[49], ENCODED[49] | 0x42, ENCODED[0]), SessionTimeTracker.getCellularUsage());
        prop.put(decode(37, ENCODED[6] - 1, ENCODED[57]), SessionTimeTracker.getWifiSessionTime());
        prop.put(decode(ENCODED[49], 79, ENCODED[57]), SessionTimeTracker.getWifiUsage());
        prop.put(decode(50, ENCODED[27], ENCODED[44]), SdUsageTracker.getSdDataUsage());
        AppLog.logEvent(Decoder.decode(EventNames.ANALYTICS), prop);
    }

    public final synchronized void updateSessionStats(boolean enabled, boolean foreground) {
        SdUsageTracker.update(enabled, foreground);
    }

    private synchronized void updateNetworkStats(boolean enabled, boolean foreground) {
        SessionTimeTracker.update(enabled, foreground);
    }

    /**
     * Each tracker gets both the reported flag and the SDK's own current foreground state, session
     * time first.
     */
    public final synchronized void onForegroundChanged(boolean foreground) {
        SessionTimeTracker.onForegroundChanged(foreground, SmiSdk.isForeground());
        SdUsageTracker.onForegroundChanged(foreground, SmiSdk.isForeground());
    }

    /**
     * If AppLog.isEnabled throws, both trackers are told logging is disabled instead of the
     * exception escaping.
     */
    public final synchronized void onDataChanged(boolean dataOn) {
        boolean isEnabled;
        try {
            isEnabled = AppLog.isEnabled();
        } catch (Exception e) {
            isEnabled = false;
            decode(ENCODED[41], ENCODED[41] | 0x3f, ENCODED[8]);
            new StringBuilder().append(decode(ENCODED[10], ENCODED[41], -ENCODED[29])).append(e);
        }
        SessionTimeTracker.onDataChanged(isEnabled, dataOn);
        SdUsageTracker.onDataChanged(isEnabled, dataOn);
    }

    /**
     * The nested synchronized update calls re-enter the monitor this method already holds.
     */
    public final synchronized void refresh() {
        boolean isEnabled;
        try {
            isEnabled = AppLog.isEnabled();
        } catch (Exception e) {
            isEnabled = false;
            decode(ENCODED[41], ENCODED[41] | 0x3f, ENCODED[8]);
            new StringBuilder().append(decode(ENCODED[10], ENCODED[41], -ENCODED[29])).append(e);
        }
        updateNetworkStats(isEnabled, SmiSdk.isForeground());
        updateSessionStats(isEnabled, SmiSdk.isForeground());
    }

    /**
     * Fills only SD data usage and the two session times, without refreshing;
     * buildAnalyticsSnapshot does the same after refresh.
     */
    private static Analytics buildAnalytics() {
        Analytics sdkUsageData = new Analytics();
        sdkUsageData.setSdDataUsage(SdUsageTracker.getSdDataUsage());
        sdkUsageData.setCellularSessionTime(SessionTimeTracker.getCellularSessionTime());
        sdkUsageData.setWifiSessionTime(SessionTimeTracker.getWifiSessionTime());
        return sdkUsageData;
    }

    private Analytics buildAnalyticsSnapshot() {
        refresh();
        Analytics sdkUsageData = new Analytics();
        sdkUsageData.setSdDataUsage(SdUsageTracker.getSdDataUsage());
        sdkUsageData.setCellularSessionTime(SessionTimeTracker.getCellularSessionTime());
        sdkUsageData.setWifiSessionTime(SessionTimeTracker.getWifiSessionTime());
        return sdkUsageData;
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int valueKey, int indexKey, int lengthKey) {
        // Output has lengthKey + 3 bytes; the first is valueKey + 65, and each later one adds the
        // next table byte, read from index 103 - indexKey onward, then subtracts 13.
        int length = lengthKey + 3;
        int value = valueKey + 65;
        byte[] data = ENCODED;
        int index = 103 - indexKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            index++;
            value = value + last - 13;
        } else {
            pos = 0;
        }
        while (true) {
            // The cast keeps only the low 8 bits, so value may drift outside byte range between
            // steps; String(byte[], 0) maps each byte to a char from 0 to 255.
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            // The last index read is 103 - indexKey + lengthKey + 1, which must be below the table
            // length or this throws ArrayIndexOutOfBoundsException.
            byte delta = data[index];
            index++;
            value = delta + value - 13;
        }
    }
}
