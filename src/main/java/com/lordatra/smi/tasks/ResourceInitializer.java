/*
 * Builds the status notifier from a context, styles it from the display config, sets its content,
 * then starts BitmapLoadTask to load its icon.
 */
package com.lordatra.smi.tasks;

import android.content.Context;

import com.lordatra.smi.StatusNotifier;

final class ResourceInitializer implements Runnable {
    final Context ctx;

    ResourceInitializer(Context context) {
        this.ctx = context;
    }

    @Override
    public final void run() {
        AppLog.notifier = new StatusNotifier(this.ctx);
        if (AppLog.notifier != null) {
            // The config is loaded once and reused by later runs; it needs at least nine entries
            // for the call below.
            if (AppLog.displayConfig == null) {
                AppLog.displayConfig = AppLog.loadDisplayConfig();
            }
            StatusNotifier.setStyle(AppLog.displayConfig[0], AppLog.displayConfig[1], AppLog.displayConfig[2], AppLog.displayConfig[3], AppLog.displayConfig[4], AppLog.displayConfig[5], AppLog.displayConfig[6], AppLog.displayConfig[7], AppLog.displayConfig[8]);
            StatusNotifier.setContent(AppLog.getDisplayContent());
            // Started last because its onPostExecute uses AppLog.notifier, set above.
            new BitmapLoadTask(this).execute(new String[]{""});
        }
    }
}
