package com.galrevik.fm.br.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevik.fm.br.R;

/**
 * The radio's stored settings: the stream API's cookies and parameters, the backup stream, whether
 * the app is started, and the rating prompt's counters.
 */
public class PreferencesManager {
    private static final String FILE = "CCFM_PREFERENCES";
    private static final PreferencesManager INSTANCE = new PreferencesManager();

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Extra query parameters for the radio's APIs ("&k=v..."), "" when none are set. */
    public String getParametersParse(Context context) {
        return preferences(context).getString("parameters_parse", "");
    }

    /** The stream API's cookies as saved ("&k=v...&last_con=yyyyMMddHH"), "" when none are saved. */
    public String getConnectionCookies(Context context) {
        return preferences(context).getString("connection_cookies", "");
    }

    public void setConnectionCookies(Context context, String cookies) {
        preferences(context).edit().putString("connection_cookies", cookies).apply();
    }

    /** The backup stream, without a query string: a saved one or the app's setting. */
    public String getUrlBackUp(Context context) {
        return preferences(context).getString("url_backup", context.getString(R.string.streaming_backup_url));
    }

    public boolean getApplicationStarted(Context context) {
        return preferences(context).getBoolean("application_started", false);
    }

    public void setApplicationStarted(Context context, boolean started) {
        preferences(context).edit().putBoolean("application_started", started).apply();
    }

    public boolean getRateApp(Context context) {
        return preferences(context).getBoolean("rate_app", false);
    }

    public long getLaunchCount(Context context) {
        return preferences(context).getLong("launch_count", 0L);
    }

    public long getDateFirstLaunch(Context context) {
        return preferences(context).getLong("date_first_launch", 0L);
    }

    public void setRateApp(Context context, boolean rated) {
        preferences(context).edit().putBoolean("rate_app", rated).apply();
    }

    public void setLaunchCount(Context context, long count) {
        preferences(context).edit().putLong("launch_count", count).apply();
    }

    public void setDateFirstLaunch(Context context, long date) {
        preferences(context).edit().putLong("date_first_launch", date).apply();
    }

    public boolean getSponsoredData(Context context) {
        return preferences(context).getBoolean("sponsored_data", false);
    }
}
