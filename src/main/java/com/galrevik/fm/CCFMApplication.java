/*
 * Keeps process-wide state in static fields, so screens and the service can read and write it
 * without passing it around. The static context is set first in onCreate. getServerHost,
 * isApplicationRunning and the Flurry helpers all depend on it, so none of them may be called
 * before the Application is created. onCreate then starts the foreground tracker, the default
 * font, Flurry and the MDM library, in that order. The pause and resume helpers open and close
 * Flurry sessions depending on playback, and analytics trackers are made lazily, one per
 * TrackerName.
 */
package com.galrevik.fm;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.utils.Foreground;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.br.utils.ProfileConfigurationObservable;
import com.galrevik.fm.br.utils.StreamingStatesObservable;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.Hangout;
import com.galrevik.fm.businesslayer.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import br.com.quadevo.mdm.libs.android.bundle.MDMBundle;

/**
 * The radio app: its state shared by the screens and the service (country, language, menu, what is
 * playing), the server it reads its files from (a setting in its resources), and what it starts
 * with the process: the foreground tracker, the app's font, the MDM library (whose ad module the live page uses),
 * Flurry and the Google Analytics trackers.
 */
public class CCFMApplication extends Application {

    /**
     * The key of the tracker cache. APP_TRACKER is the only value, so getTracker builds at most
     * one Tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * The application context, set in onCreate and null until then. Static helpers that use it
     * would throw NullPointerException if called earlier.
     */
    private static Context context;
    private static Country currentCountry;
    /**
     * Defaults that hold until setCurrentLanguage or setCurrentCountryLanguage replaces them.
     */
    private static String currentLanguage = "pt";
    private static String currentCountryLanguage = "BR";
    private static List<MenuItem> menuItemList;
    private static int numberOfWebapps;
    private static boolean hangoutAvailable;
    private static Hangout hangoutInformation;
    private static boolean videosAvailability;
    private static String collectionId;
    private static String lastEventId;
    private static boolean playing;
    private static String currentTitle;
    /**
     * Both observables are created once with the class and are final, so every caller gets the
     * same instance.
     */
    private static final StreamingStatesObservable streamingState = new StreamingStatesObservable();
    private static final ProfileConfigurationObservable profileConfigurationObservable = new ProfileConfigurationObservable();
    /**
     * A per-instance cache filled only by getTracker and guarded by that method's lock.
     */
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else is started, so the static getters work from this point on.
        context = getApplicationContext();
        Foreground.init(this);
        CalligraphyConfig.initDefault("fonts/Gotham-Bold.ttf");
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
        // Started inside Application.onCreate, so the library is set up once per process, before
        // any screen is shown.
        MDMBundle.start(this);
    }

    public static String getServerHost() {
        // Read from resources on each call, so the host comes from the build's resources rather
        // than from a runtime setting.
        return context.getString(R.string.server_host);
    }

    public static Context getContext() {
        return context;
    }

    public static Country getCurrentCountry() {
        return currentCountry;
    }

    public static void setCurrentCountry(Country country) {
        currentCountry = country;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    public static void setCurrentLanguage(String language) {
        currentLanguage = language;
    }

    public static void setCurrentCountryLanguage(String countryLanguage) {
        currentCountryLanguage = countryLanguage;
    }

    public static List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    public static void setMenuItemList(List<MenuItem> items) {
        menuItemList = items;
    }

    public static void setNumberOfWebapps(int count) {
        numberOfWebapps = count;
    }

    public static boolean isHangoutAvailable() {
        return hangoutAvailable;
    }

    public static void setHangoutAvailable(boolean available) {
        hangoutAvailable = available;
    }

    public static void setHangoutInformation(Hangout hangout) {
        hangoutInformation = hangout;
    }

    public static Hangout getHangoutInformation() {
        return hangoutInformation;
    }

    public static boolean isVideosAvailability() {
        return videosAvailability;
    }

    public static void setVideosAvailability(boolean available) {
        videosAvailability = available;
    }

    /** The app runs while its main screen has started the player and not been closed. */
    public static boolean isApplicationRunning() {
        return PreferencesManager.getInstance().getApplicationStarted(context);
    }

    public static void startFlurrySessionOnBackground() {
        // Starts a session without checking playback, unlike resumeFlurrySession.
        FlurryAgent.onStartSession(context);
    }

    public static void resumeFlurrySession(boolean isPlaying) {
        // A session is started only while something is playing; with isPlaying false, nothing
        // happens.
        if (isPlaying) {
            FlurryAgent.onStartSession(context);
        }
    }

    public static void pauseFlurrySessionOnBackground() {
        FlurryAgent.onEndSession(context);
    }

    /**
     * The session ends only when nothing is playing, so playback keeps it open. A null
     * sessionContext falls back to the application context.
     */
    public static void pauseFlurrySession(Context sessionContext, boolean isPlaying) {
        if (!isPlaying) {
            FlurryAgent.onEndSession(sessionContext != null ? sessionContext : context);
        }
    }

    public static void setCollectionId(String id) {
        collectionId = id;
    }

    public static void setLastEventId(String id) {
        lastEventId = id;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static void setCurrentTitle(String title) {
        currentTitle = title;
    }

    public static StreamingStatesObservable getStreamingState() {
        return streamingState;
    }

    public static ProfileConfigurationObservable getProfileConfigurationObservable() {
        return profileConfigurationObservable;
    }

    /**
     * Creates one Tracker per name on first request, using the tracking id from resources, and
     * caches it. It is synchronized so that two threads asking at once cannot both create one.
     */
    public synchronized Tracker getTracker(TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
