/*
 * Periodically compares the device's current network-roaming flag with the last value kept in
 * SdkState and reports a change to AppLog. RoamingScheduler.start creates a new instance and runs
 * it on a fixed-delay executor, so run executes on that executor's thread. The owner's context
 * must be set before the first run. The stored flag is updated before the sync check, so a change
 * seen while synced is recorded but not reported.
 */
package com.lordatra.smi.discovery;

import android.telephony.TelephonyManager;

import com.lordatra.smi.tasks.AppLog;

import java.util.TimerTask;

final class RoamingCheckTask extends TimerTask {

 private final static byte[] encodedBytes = {
    80, 88, 20, 67, -9, 6, -2, -10, 28, -15, 11, -5, 4,
    -8, -72, 67, 0, 14, -16, -3, 16, -12, 5, -2, -79,
    69, -6, 7, 2, -8, -2, -69, 0, -1, -1, 28, -15,
    11, -5, 4, -8, -20, 20, 3, -9, 12, -31, 12, 17,
    -9, -76, 83, -12, 3, -9, 12, -83, 69, 2, 8, -14,
    -2, -68
};
     /**
      * Supplies the Android context used to look up the telephony service.
      */
     final RoamingScheduler owner;

    RoamingCheckTask(final RoamingScheduler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
                decodeString(encodedBytes[16], encodedBytes[16], encodedBytes[16] | 30);

        final TelephonyManager telephonyManager =
                (TelephonyManager) owner.context.getSystemService(decodeString(-encodedBytes[33], 24, encodedBytes[33]));
        final boolean isRoaming = telephonyManager.isNetworkRoaming();
        // The two flags are compared directly; for example, true now and false stored counts as a
        // change.
        final boolean hasChanged = RoamingScheduler.stateChanged(isRoaming, SdkState.wasRoaming());
        if (hasChanged) {
            // Stored before the sync check, so the next run compares against this value even when
            // the report below is skipped.
            SdkState.setWasRoaming(isRoaming);
            if (SdkState.isSynced()) {
                return;
            }
            if (isRoaming) {
                // Exceptions from the log callbacks are caught because one escaping run would stop
                // all later runs of a fixed-delay schedule.
                try {
                    AppLog.onRoamingStarted();
                } catch (Exception e) {
                    decodeString(encodedBytes[16], -encodedBytes[33], encodedBytes[43]);
                }
            } else {
                try {
                    AppLog.onRoamingEnded();
                } catch (Exception e) {
                    decodeString(encodedBytes[16], -encodedBytes[33], encodedBytes[43]);
                }
            }
        }
    }


            private static int seed = 205;

    // Builds a string from the encoded table, each byte derived from the previous one.
            private static String decodeString(int seedOffset, int lengthOffset, int indexOffset)
    {
        // The output has 29 - lengthOffset bytes. The first byte is seedOffset*30+82 cut to a
        // byte, and each later byte adds the next table entry plus one, reading from index
        // indexOffset+5 onward. The length must be positive and the read indices must stay inside
        // the table.
        int length = 29 - lengthOffset;
        int counter = indexOffset + 4;
        byte table[] = encodedBytes;
        int i = seedOffset * 30 + 82;
        byte b[] = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            i = last + i + 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            b[pos] = (byte) i;
            int next = pos + 1;
            if (pos == last) {
                // With a high byte of 0, this String constructor maps each byte directly to a char
                // from 0 to 255.
                return new String(b, 0);
            }
            counter++;
            i = table[counter] + i + 1;
            pos = next;
        }
    }

}
