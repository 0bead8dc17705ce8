/*
 * Measures bytes sent by this app's own process and compares them with the proxy's byte count.
 * updateTraffic finds the app's uid by matching a running process name to the package name, then
 * samples TrafficStats transmit bytes and adds each increase since the previous sample to
 * accumulatedBytes. computeDelta subtracts ProxyServer's total from that running sum. uid,
 * lastTxBytes and accumulatedBytes are static state shared by these methods.
 */
package com.lordatra.smi.analytics;

import android.app.ActivityManager;
import android.net.TrafficStats;

import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.net.ProxyServer;
import com.lordatra.smi.tasks.AppLog;

import java.util.Iterator;

public final class TrafficMonitor {
    private static final String TAG = "SelfDataMonitoring";
    private static final byte[] ENCODED = {48, 66, -26, -25, 3, 18, -10, 14, -12, 12, 6, 48, 1, -79, 53, 37, -87, 35, 56, -4,
            -14, 15, -82, 27, -25, 48, 1, -79, 37, 30, 20, -18, -64, 27, -25, 48, 1, -79, 51, 39, -87, 35, 56, -4, -14,
            15, -82, 27, -25, 19, 8, -5, -33, 30, 20, -18, -19, 35, 0, -4, 12, -4, 4, -8, 6, -6, 48, 1, -79, 81, 3, -2,
            -11, 3, 15, 1, -82, 86, -11, -4, -67, 27, -25, 52, -14, -35, 37, 30, 20, -18, -64, 54, 31, -17, 7, -1, -68,
            27, -25, 35, -2, 10, -3, -83, 69, 6, -4, 11, 7, -83, 52, -13, 16};
    private static int seed = 1;
    /**
     * -1 means the uid has not been found yet. lastTxBytes of -1 means there is no baseline sample.
     */
    private static int uid = -1;
    private static long lastTxBytes = -1;
    private static long accumulatedBytes = 0;

    private static void updateTraffic() {
        // With traffic monitoring off, no lookup or sampling happens and the counters keep their
        // values.
        if (!AppLog.isTrafficMonitoringEnabled()) {
            decode(44, ENCODED[101], ENCODED[38]);
            decode(94, ENCODED[94], ENCODED[0]);
        } else {
            // The lookup repeats on every call until a process matches, then the uid stays cached;
            // only the first match is used.
            if (uid < 0) {
                String packageName = SmiSdk.mContext.getPackageName();
                Iterator it = ((ActivityManager) SmiSdk.mContext.getSystemService(decode(ENCODED[95], ENCODED[58], ENCODED[58] | 0x41))).getRunningAppProcesses().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) it.next();
                    if (appProcess.processName.equalsIgnoreCase(packageName)) {
                        uid = appProcess.uid;
                        break;
                    }
                }
            }
            decode(44, ENCODED[101], ENCODED[38]);
            new StringBuilder().append(decode(seed | 0x3c, ENCODED[101], -ENCODED[52])).append(uid);
            // A uid of 0, or one never found, is not sampled.
            if (uid > 0) {
                long txBytes = TrafficStats.getUidTxBytes(uid);
                decode(44, ENCODED[101], ENCODED[38]);
                new StringBuilder().append(decode(ENCODED[10], ENCODED[94], -ENCODED[52])).append(TrafficStats.getUidTxBytes(uid));
                decode(44, ENCODED[101], ENCODED[38]);
                new StringBuilder().append(decode(ENCODED[29], ENCODED[94], -ENCODED[52])).append(TrafficStats.getUidRxBytes(uid));
                // The first sample only sets a baseline: with lastTxBytes at -1 and a read of 5000
                // nothing is added; a later read of 7500 adds 2500.
                if (-1 != lastTxBytes) {
                    accumulatedBytes += txBytes - lastTxBytes;
                }
                // A read of -1 stored here makes the next sample a fresh baseline.
                lastTxBytes = txBytes;
            }
        }
    }

    /**
     * Same uid lookup as updateTraffic, without sampling traffic.
     */
    private static void logUid() {
        if (uid < 0) {
            String packageName = SmiSdk.mContext.getPackageName();
            Iterator it = ((ActivityManager) SmiSdk.mContext.getSystemService(decode(ENCODED[95], ENCODED[58], ENCODED[58] | 0x41))).getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) it.next();
                if (appProcess.processName.equalsIgnoreCase(packageName)) {
                    uid = appProcess.uid;
                    break;
                }
            }
        }
        decode(44, ENCODED[101], ENCODED[38]);
        new StringBuilder().append(decode(seed | 0x3c, ENCODED[101], -ENCODED[52])).append(uid);
    }

    /**
     * Returns accumulatedBytes minus the proxy total, or 0 when that is negative or the proxy has
     * counted nothing: 10000 and 4000 give 6000, 3000 and 4000 give 0.
     */
    private static long computeDelta() {
        long totalBytes = ProxyServer.getTotalBytes();
        long delta = accumulatedBytes - totalBytes;
        decode(44, ENCODED[101], ENCODED[38]);
        new StringBuilder().append(decode(ENCODED[30], ENCODED[4], -ENCODED[52])).append(accumulatedBytes).append(decode(78, seed | 8, ENCODED[58])).append(ProxyServer.getTotalBytes());
        return (delta >= 0 && 0 != totalBytes) ? delta : 0;
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int indexKey, int lengthKey, int valueKey) {
        byte[] data = ENCODED;
        // Output has lengthKey + 8 bytes starting at valueKey + 32; the index is bumped before
        // each read, so reads begin at indexKey + 5, and each step adds the byte and subtracts 1.
        int value = valueKey + 32;
        int length = lengthKey + 8;
        int index = indexKey + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = value + index - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            value = data[index] + value - 1;
            pos = next;
        }
    }
}
