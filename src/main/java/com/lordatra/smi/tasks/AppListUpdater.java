/*
 * Runnable that replaces the contents of the shared AppLog.appList with the strings of one JSON
 * array, in array order.
 */
package com.lordatra.smi.tasks;

import org.json.JSONArray;
import org.json.JSONException;

final class AppListUpdater implements Runnable {
    private static final byte[] ENCODED = {73, -87, 100, 108, 45, 0, -3, 3, -82, 73, 5, -78, 70, -1, 15, -17, 5, 1, 5, -7,
            -71, 83, -3, -1, -1, 5, -4, 3, -82, 66, 10, 3, -12, 8, -6, -1, -68, 54, 19, -5, 1, 10, 4, -3, 19, -19, 12,
            -4, -60, 70, -15, 7};
    private static int seed = 117;
    final AppLog owner;
    final JSONArray array;

    AppListUpdater(AppLog owner, JSONArray array) {
        this.owner = owner;
        this.array = array;
    }

    @Override
    public final void run() {
        // Clearing first makes the list mirror this array alone; an empty array leaves it empty.
        if (!AppLog.appList.isEmpty()) {
            AppLog.appList.clear();
        }
        for (int i = 0; i < this.array.length(); i++) {
            try {
                AppLog.appList.add(this.array.getString(i));
            } catch (JSONException e) {
                decode(ENCODED[5], ENCODED[5], ENCODED[5]);
                decode(ENCODED[17], ENCODED[17], ENCODED[17]);
            }
        }
    }

    // Rebuilds an obfuscated string constant from ENCODED.
    private static String decode(int lengthKey, int valueKey, int indexKey) {
        // Output has lengthKey * 30 + 10 bytes; it starts at 100 - valueKey * 31 and each later
        // byte adds the table byte at the next index, from 43 - indexKey * 39.
        int length = lengthKey * 30 + 10;
        int index = 43 - indexKey * 39;
        byte[] data = ENCODED;
        int value = 100 - valueKey * 31;
        byte[] out = new byte[length];
        int pos;
        if (data == null) {
            value = length + index;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0);
            }
            value += data[index];
            index++;
            pos = next;
        }
    }
}
