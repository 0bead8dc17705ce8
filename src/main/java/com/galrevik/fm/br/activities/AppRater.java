package com.galrevik.fm.br.activities;

import android.app.Activity;
import android.content.Context;

import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.views.RateDialog;

/**
 * Counts the app's launches and, from the seventh launch and three days after the first, asks the
 * user to rate it (RateDialog), unless the user rated it or declined.
 */
public class AppRater {
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    static final long DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(Context context, Activity activity) {
        PreferencesManager preferences = PreferencesManager.getInstance();
        if (preferences.getRateApp(context)) {
            return;
        }
        long launches = preferences.getLaunchCount(context) + 1;
        preferences.setLaunchCount(context, launches);
        long firstLaunch = preferences.getDateFirstLaunch(context);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            preferences.setDateFirstLaunch(context, firstLaunch);
        }
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
            new RateDialog().show(activity.getFragmentManager(), "rate");
        }
    }
}
