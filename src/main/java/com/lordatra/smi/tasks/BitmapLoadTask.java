/*
 * Loads the notifier icon off the UI thread through AsyncTask and hands the bitmap to
 * AppLog.notifier when done.
 */
package com.lordatra.smi.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lordatra.smi.StatusNotifier;

final class BitmapLoadTask extends AsyncTask {
    final ResourceInitializer initializer;

    BitmapLoadTask(ResourceInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // prepareIcon runs before loadIcon; the params array is not read.
        AppLog.prepareIcon();
        return AppLog.loadIcon();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; the icon is set before iconReady is raised, and a null result is
        // passed on as is.
        Bitmap bitmap = (Bitmap) result;
        AppLog.notifier.setIcon(bitmap);
        StatusNotifier.iconReady = true;
        super.onPostExecute(bitmap);
    }

    private static Bitmap fetchBitmap() {
        AppLog.prepareIcon();
        return AppLog.loadIcon();
    }

    private void applyBitmap(Bitmap bitmap) {
        AppLog.notifier.setIcon(bitmap);
        StatusNotifier.iconReady = true;
        super.onPostExecute(bitmap);
    }
}
