/*
 * Runnable that decides whether to show a status notification for one SmiResult and, if so,
 * displays it and records that it was shown.
 */
package com.lordatra.smi.tasks;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.StatusNotifier;

final class ResultReporter implements Runnable {
    private static final byte[] ENCODED = {74, -61, 2, -83, 8, -19, 9, -20, 46, -52, -5, 27, -39, -2, -14, -6, 76, -6, 4, -75,
            0, -13, -8, 2, -4, 37, 21, -2, -24, 14, -17, -1, 55, -75, 10, -12};
    private static int seed = 162;
    final AppLog owner;
    final Context context;
    final SmiResult result;

    ResultReporter(AppLog owner, Context context, SmiResult result) {
        this.owner = owner;
        this.context = context;
        this.result = result;
    }

    @Override
    public final void run() {
        // The pending task is cancelled only when the owner has no active session; with an active
        // session it is left alone.
        if (AppLog.pendingTask != null && this.owner.activeSession == null) {
            AppLog.pendingTask.cancel(false);
        }
        try {
            // forceNotify skips every check, and shouldNotify is then not called; otherwise
            // shouldNotify must pass and the state must not be WIFI.
            if (AppLog.forceNotify || (AppLog.shouldNotify(this.context, this.result, this.owner.activeSession) && this.result.getSdState() != SdState.WIFI)) {
                // Display comes first, so if it throws, markNotified is skipped.
                StatusNotifier.display(this.owner.getStatusText());
                AppLog.markNotified();
            }
        } catch (Exception e) {
            decode(ENCODED[20], -ENCODED[31], ENCODED[20]);
            decode(-ENCODED[31], ENCODED[20], -ENCODED[31]);
        }
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int indexKey, int valueKey, int lengthKey) {
        // Output has lengthKey * 14 + 10 bytes starting at 114 - valueKey * 14; reads start at 27
        // - indexKey * 23 and each step subtracts the byte and then 5.
        int value = 114 - valueKey * 14;
        int length = lengthKey * 14 + 10;
        byte[] data = ENCODED;
        int start = 27 - indexKey * 23;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        int index;
        if (data == null) {
            pos = 0;
            index = start;
            index++;
            value = -start + last - 5;
        } else {
            pos = 0;
            index = start;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            byte delta = data[index];
            index++;
            value = -delta + value - 5;
        }
    }
}
