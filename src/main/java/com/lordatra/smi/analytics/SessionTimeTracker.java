/*
 * Adds up foreground time and traffic per network type in static counters shared by all callers.
 * Each update closes the interval since the previous call. The time counts only if the app was in
 * the foreground when that interval began, while the app's byte delta counts either way. Both go
 * to Wi-Fi or cellular, by the network active when the interval closes.
 */
package com.lordatra.smi.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import com.lordatra.smi.SmiSdk;

/**
 * Time the app spends in the foreground, and the bytes it moves, on cellular and on Wi-Fi. Each
 * call closes the interval since the previous one and books it to the network in use.
 */
public final class SessionTimeTracker {
    private static long cellularSessionTime;
    private static long wifiSessionTime;
    private static long cellularUsage;
    private static long wifiUsage;
    /**
     * -1 marks that no update has run yet, so the first call only sets the baseline.
     */
    private static long lastTime = -1;
    private static long lastBytes = -1;
    private static boolean lastForeground;

    public static synchronized long getCellularSessionTime() {
        return cellularSessionTime;
    }

    public static synchronized long getCellularUsage() {
        return cellularUsage;
    }

    public static synchronized long getWifiSessionTime() {
        return wifiSessionTime;
    }

    public static synchronized long getWifiUsage() {
        return wifiUsage;
    }

    public static synchronized void update(boolean enabled, boolean foreground) {
        long now = System.currentTimeMillis();
        // TrafficStats returns a negative value when counts are unsupported; clamping keeps that
        // from lowering the total.
        long bytes = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid())) + Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        if (lastTime >= 0) {
            boolean wifi = onWifi();
            // Example: an interval from an update at 10000 ms, made in the foreground, to one at
            // 13000 ms books 3000 ms; had the earlier update been made in the background, it books
            // 0.
            long time = lastForeground ? now - lastTime : 0;
            // Clamped so a drop in the counters never subtracts.
            long used = Math.max(0, bytes - lastBytes);
            if (wifi) {
                wifiSessionTime += time;
                wifiUsage += used;
            } else {
                cellularSessionTime += time;
                cellularUsage += used;
            }
        }
        lastTime = now;
        lastBytes = bytes;
        lastForeground = foreground;
    }

    public static void onForegroundChanged(boolean foreground, boolean isForeground) {
        update(true, isForeground);
    }

    public static void onDataChanged(boolean enabled, boolean dataOn) {
        // Keeps the foreground state of the last update, since a data change does not alter it.
        update(enabled, lastForeground);
    }

    static boolean onWifi() {
        if (SmiSdk.mContext == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) SmiSdk.mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
