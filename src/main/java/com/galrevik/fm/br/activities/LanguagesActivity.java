/*
 * Builds a vertical list of two buttons in code, with no layout resource. Each button stores its
 * language and country codes in CCFMApplication, restarts the app from LoaderActivity and finishes
 * this screen.
 */
package com.galrevik.fm.br.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.LoaderActivity;

/**
 * Lets the user pick the app's language: Portuguese (Brazil) or Spanish (Mexico), then starts the
 * app again in it.
 */
public class LanguagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout choices = new LinearLayout(this);
        choices.setOrientation(LinearLayout.VERTICAL);
        choices.addView(choice("Português", "pt", "BR"));
        choices.addView(choice("Español", "es", "MX"));
        setContentView(choices);
    }

    private Button choice(String label, final String language, final String country) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both codes are set before LoaderActivity starts, so the loader already reads the
                // new pair; finish() then takes this screen off the back stack, so Back does not
                // return to it.
                CCFMApplication.setCurrentLanguage(language);
                CCFMApplication.setCurrentCountryLanguage(country);
                startActivity(new Intent(LanguagesActivity.this, LoaderActivity.class));
                finish();
            }
        });
        return button;
    }
}
