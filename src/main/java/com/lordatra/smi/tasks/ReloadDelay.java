package com.lordatra.smi.tasks;

/**
 * The delay before a page in an SDK session is loaded again, from the reload interval in minutes
 * (one minute at least).
 */
public final class ReloadDelay {

    private ReloadDelay() {
    }

    public static long compute(long minutes) {
        return Math.max(1, minutes) * 60000L;
    }
}
