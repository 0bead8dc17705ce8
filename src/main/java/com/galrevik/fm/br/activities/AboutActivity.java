/*
 * Shows one padded text view holding the app's name from resources and the installed version name.
 */
package com.galrevik.fm.br.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galrevik.fm.br.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        // The padding is in pixels: 48 on every side.
        about.setPadding(48, 48, 48, 48);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        about.setText(getString(R.string.CCFM) + " " + version);
        setContentView(about);
    }
}
