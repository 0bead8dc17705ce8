/*
 * Holds the SDK's application context in a public static field, and tells whether the app's own
 * process is currently the foreground process.
 */
package com.lordatra.smi;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The SDK's process-wide facts: the application context it runs in, and whether the app is in
 * the foreground.
 */
public final class SmiSdk {
    public static final String TAG = "SmiSdk";

    public static Context mContext;

    private SmiSdk() {
    }

    public static boolean isForeground() {
        // Until the context is set, the app counts as not in the foreground.
        if (mContext == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(mContext.getPackageName())) {
                    // The first process named like the package decides; any importance other than
                    // IMPORTANCE_FOREGROUND, visible included, gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
