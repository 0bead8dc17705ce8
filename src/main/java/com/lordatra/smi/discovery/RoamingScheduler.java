/*
 * Owns the periodic roaming check. start wraps a new RoamingCheckTask around this scheduler and
 * schedules it on AppLog's shared executor, and stop cancels that schedule and clears the
 * references. The task reads context from this object and calls stateChanged to decide whether the
 * roaming flag flipped. The table and decodeString are package-visible, while the task class
 * carries its own table and decoder.
 */
package com.lordatra.smi.discovery;

import android.content.Context;

import com.lordatra.smi.tasks.AppLog;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingScheduler {

final static byte[] encodedBytes = {
    57, 66, -26, 100, 12, -31, 31, -12, 14, -2, 7, -5, -18,
    35, -17, 21, -13, -32, 39, -5, 15, -5, 0, 1, -66, 80,
    -7, 20, -85, 85, 3, -17, 21, -82, 28, -24, 3, -3, 3,
    -70, 3, 49, 31, -6, -66, 53, 35, -17, 21, -82, 28, -24,
    31, -15, 14, -23, 23, 6, -6, 15, -28, 15, 20, -6
};

     private TimerTask task;
    /**
     * Set only by the constructor and read by every RoamingCheckTask run.
     */
    Context context = null;

    static boolean stateChanged(boolean isRoaming, boolean wasRoaming) {
        final byte salt = encodedBytes[57];
        new StringBuilder().append(decodeString(10, 27, encodedBytes[41] - 1)).append(isRoaming)
                .append(decodeString(83, salt, salt + 5)).append(wasRoaming);
        // The result is plain inequality: (true, false) gives true, and (false, false) gives
        // false.
        return isRoaming != wasRoaming;
    }

    /**
     * Null when nothing is scheduled, which stop checks before cancelling.
     */
    private ScheduledFuture future = null;

        private static int seed = 152;

    public RoamingScheduler(final Context context) {
        this.context = context;
    }

    private static String getLabel() {
        return label;
    }

    private void createTask() {
        task = new RoamingCheckTask(this);
    }


        /**
         * Computed once, during class initialisation.
         */
        private static String label = decodeString(encodedBytes[6] - 1, encodedBytes[10], encodedBytes[22]);

    /**
     * minutes is both the first delay and the gap between the end of one run and the start of the
     * next; for example, 5 means a first check after 5 minutes and then 5 minutes after each check
     * ends. stop cancels only the schedule recorded by the latest start.
     */
    public final void start(final int minutes) {
        task = new RoamingCheckTask(this);
        future = AppLog.executor.scheduleWithFixedDelay(task, minutes, minutes, TimeUnit.MINUTES);
    }
    public final void stop() {
                 byte salt = encodedBytes[22];
                decodeString(salt, salt, salt | 16);

        if (null != future) {
            // false lets a check that is already running finish without being interrupted.
            future.cancel(false);
        }
        // Clearing both fields lets stop be called again without effect.
        future = null;
        task = null;
    }

    // Builds a string from the encoded table, each byte derived from the previous one.
            static String decodeString(int seedOffset, int lengthOffset, int indexOffset)
    {
        byte[] table = encodedBytes;
        // The output has lengthOffset+6 bytes. The first byte is 115 - seedOffset, and each later
        // byte adds the next table entry minus 2, reading from index 52 - indexOffset onward.
        int counter = 51 - indexOffset;
        int i = 115 - seedOffset;
        int length = lengthOffset + 6;
        byte b[] = new byte[length];
        int last = length - 1;
        int q;
        if (table == null) {
            q = -1;
            i = i + last - 2;
        } else {
            q = -1;
        }
        while (true) {
            q++;
            counter++;
            b[q] = (byte) i;
            if (q == last) {
                return new String(b, 0);
            }
            i = table[counter] + i - 2;
        }
    }

}
