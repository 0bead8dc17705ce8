package com.lordatra.smi;

import android.util.Log;

/**
 * The data limit alarm: raised in the log at the level the session asks for (a Log priority,
 * ASSERT by default).
 */
public final class Alarm {

    private Alarm() {
    }

    public static void trigger(int level) {
        Log.println(level, SmiSdk.TAG, "Data limit exceeded");
    }
}
