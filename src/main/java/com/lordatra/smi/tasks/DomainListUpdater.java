/*
 * Runnable that replaces the contents of the shared AppLog.domainList with the strings of one JSON
 * array, keeping array order.
 */
package com.lordatra.smi.tasks;

import org.json.JSONArray;
import org.json.JSONException;

final class DomainListUpdater implements Runnable {
    private static final byte[] ENCODED = {90, -3, 76, -117, 45, 0, -3, 3, -82, 73, 5, -78, 70, -1, 15, -17, 5, 1, 5, -7, -71,
            83, -3, -1, -1, 5, -4, 3, -82, 66, 10, 3, -12, 8, -6, -1, -68, 54, 19, -5, 1, 10, 4, -3, 19, -19, 12, -4,
            -60, 70, -15, 7};
    private static int seed = 100;
    final AppLog owner;
    final JSONArray array;

    DomainListUpdater(AppLog owner, JSONArray array) {
        this.owner = owner;
        this.array = array;
    }

    @Override
    public final void run() {
        // Clearing first makes the list mirror this array alone; an empty array leaves it empty.
        if (!AppLog.domainList.isEmpty()) {
            AppLog.domainList.clear();
        }
        for (int i = 0; i < this.array.length(); i++) {
            try {
                AppLog.domainList.add(this.array.getString(i));
            } catch (JSONException e) {
                decode(ENCODED[5], ENCODED[5], ENCODED[17]);
                decode(ENCODED[17], ENCODED[17], ENCODED[5]);
            }
        }
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int indexKey, int lengthKey, int valueKey) {
        // Output has lengthKey * 30 + 10 bytes starting at valueKey * 31 + 69; the index is bumped
        // before each read, so reads start at 43 - indexKey * 39 and each adds its byte.
        int value = valueKey * 31 + 69;
        int length = lengthKey * 30 + 10;
        byte[] data = ENCODED;
        int index = 42 - indexKey * 39;
        byte[] out = new byte[length];
        int pos;
        if (data == null) {
            pos = 0;
            value += length;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            pos++;
            index++;
            if (pos == length) {
                return new String(out, 0);
            }
            value += data[index];
        }
    }
}
