/*
 * Opens the SDK's SharedPreferences file in private mode once and caches it in a static field,
 * with the file name built by decode.
 */
package com.lordatra.smi.tasks;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsProvider {
    private static final byte[] ENCODED = {69, 33, 89, 62, -2, 0, 14, -11, 11, -8, 12, 9, 7, -9, 3, 15, -9, 9, 9, 14, -12, 16,
            11, -13, 17, 11, -22, 21, 6, -9, 5};
    private static int seed = 83;
    private static SharedPreferences prefs = null;

    /**
     * The instance from the first call is cached, and later calls ignore their context.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(decode(ENCODED[5] - 1, ENCODED[5], ENCODED[5]), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int indexKey, int valueKey, int lengthKey) {
        // Output has lengthKey * 4 + 28 bytes starting at valueKey * 4 + 115; reads begin at
        // indexKey + 5, and each step adds the byte and subtracts 4.
        int index = indexKey + 4;
        byte[] data = ENCODED;
        int value = valueKey * 4 + 115;
        int length = lengthKey * 4 + 28;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            // pos starts at -1 because it is incremented before each write.
            pos = -1;
            value = last + index - 4;
        } else {
            pos = -1;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            value = data[index] + value - 4;
        }
    }
}
