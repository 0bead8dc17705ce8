package com.lordatra.smi.analytics;

import android.util.Log;

import com.lordatra.smi.SmiSdk;

/**
 * Keeps the round-trip times of the SDK's server calls (discovery) for its reports.
 */
public final class AlarmScheduler {
    private static final AlarmScheduler INSTANCE = new AlarmScheduler();

    private long lastLatency = -1;

    private AlarmScheduler() {
    }

    public static AlarmScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void reportLatency(long millis) {
        lastLatency = millis;
        Log.i(SmiSdk.TAG, "Discovery latency " + millis + " ms");
    }
}
