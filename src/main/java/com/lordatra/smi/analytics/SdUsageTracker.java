package com.lordatra.smi.analytics;

import com.lordatra.smi.net.ProxyServer;

/**
 * Sponsored-data usage: the bytes counted by the SDK's proxy while sponsored data is enabled.
 */
public final class SdUsageTracker {
    private static long sdDataUsage;
    private static long lastProxyBytes;
    private static boolean lastEnabled;

    public static synchronized long getSdDataUsage() {
        return sdDataUsage;
    }

    public static synchronized void update(boolean enabled, boolean foreground) {
        long proxyBytes = ProxyServer.getTotalBytes();
        // the proxy's total starts again with each session
        long used = proxyBytes >= lastProxyBytes ? proxyBytes - lastProxyBytes : proxyBytes;
        if (lastEnabled) {
            sdDataUsage += used;
        }
        lastProxyBytes = proxyBytes;
        lastEnabled = enabled;
    }

    public static void onForegroundChanged(boolean foreground, boolean isForeground) {
        update(lastEnabled, isForeground);
    }

    public static void onDataChanged(boolean enabled, boolean dataOn) {
        update(enabled, false);
    }
}
