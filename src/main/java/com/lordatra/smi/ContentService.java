/*
 * Started service that downloads one file per start request. It picks the first extra holding an
 * http or https URL. On a new thread it copies that URL's content into the app's files directory,
 * named by the URL's last path segment, and then stops itself for that start id.
 */
package com.lordatra.smi;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the file a page links to (a URL the web view hands over instead of loading it) into the
 * app's files, then stops. The URL is the extra that holds an http(s) address.
 */
public class ContentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or one without extras, counts as no URL.
        final String url = intent == null || intent.getExtras() == null ? null : findUrl(intent);
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A later fetch of a URL with the same last segment overwrites this file.
                File file = new File(getFilesDir(), Uri.parse(url).getLastPathSegment());
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    Log.e(SmiSdk.TAG, "Content fetch failed", e);
                }
                // Runs after success and failure alike, so the service stops once this start's
                // fetch ends.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static String findUrl(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            // Bundle keys have no set order, so when several extras hold URLs, which one wins is
            // not fixed.
            if (value instanceof String && ((String) value).matches("https?://.+")) {
                return (String) value;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
