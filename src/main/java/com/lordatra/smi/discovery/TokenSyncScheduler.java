/*
 * Schedules SyncStartTask runs on AppLog's shared executor and holds the state those runs share:
 * the token and context they read and the latest SyncWorker they create. start stores the new task
 * and future, and stop cancels the future without interrupting a running task and clears both. The
 * constructor, start and stop are private, so only code inside this class can create or drive an
 * instance.
 */
package com.lordatra.smi.discovery;

import android.content.Context;

import com.lordatra.smi.tasks.AppLog;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TokenSyncScheduler {

private static final byte[] encodedBytes = {
    14, -75, -65, -28, 10, 4, 10, -63, 10, 56, -4, 5, 28,
    -6, 8, -59, 62, 38, -8, 21, -16, 30, 13, 1, 22,
    -21, 22, 27, 1, 38, -8, 21, -16, 30, 13, 1, 22,
    -21, 22, 27, 1
};

     private TimerTask task;
    Context context = null;

        private static int seed = 105;
    private ScheduledFuture future = null;

        /**
         * Computed once, during class initialisation.
         */
        private static String label = decodeString(encodedBytes[23] - 1, encodedBytes[23] + 2, encodedBytes[14]);

    /**
     * Read by each SyncStartTask run to build its worker.
     */
    String token = null;
    /**
     * Written by SyncStartTask.run, which replaces it on every run.
     */
    SyncWorker worker = null;

    private static String getLabel() {
        return label;
    }

    private TokenSyncScheduler(String token, final Context context) {
                final byte tableByte = encodedBytes[5];
                decodeString(tableByte, tableByte - 4, tableByte - 4);

        this.token = token;
        this.context = context;
    }

    private void createTask() {
        task = new SyncStartTask(this);
    }

    private void start(final int minutes) {
        task = new SyncStartTask(this);
        // minutes is both the first delay and the gap between runs; for example, 10 means the
        // first worker starts 10 minutes after start and then 10 minutes after each run ends.
        future = AppLog.executor.scheduleWithFixedDelay(task, minutes, minutes, TimeUnit.MINUTES);
    }
    private void stop() {
                 byte nthByte = encodedBytes[11];
                 byte lengthByte = encodedBytes[14];
                decodeString(nthByte, lengthByte, lengthByte | 7);

        if (null != future) {
            // false lets a run in progress finish, and the null check makes stop safe to call
            // before start.
            future.cancel(false);
        }
        // Clearing both fields means a second stop does nothing.
        future = null;
        task = null;
    }

    // Builds a string from the encoded table, each byte derived from the previous one.
    private static String decodeString(int indexOffset, int seedOffset, int lengthOffset)
    {
        // The output has 21 - lengthOffset bytes. The first byte is seedOffset*6+67, and each
        // later byte adds the next table entry minus 9, reading from index 29 - 5*indexOffset
        // onward.
        int counter = 28 - 5*indexOffset;
        byte table[] = encodedBytes;
        int seedByte = seedOffset * 6 + 67;
        int length = 21 - lengthOffset;
        byte returnByteArr[] = new byte[length];
        int pos;
        if (table == null) {
            pos = 0;
            seedByte = seedByte + counter - 9;
        } else {
            pos = 0;
        }
        while (true) {
            returnByteArr[pos] = (byte) seedByte;
            // Byte 0 is written before this check, so length must be at least 1; a negative length
            // fails at the array allocation.
            if (++pos == length) {
                return new String(returnByteArr, 0);
            }
            counter++;
            seedByte = table[counter] + seedByte - 9;
        }
    }

}
