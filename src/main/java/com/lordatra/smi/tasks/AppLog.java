/*
 * Builds the SDK's answer for each page. create stores the application context, refreshes the
 * domain and app lists from SdkState.serverConfig, and derives an SdState from the network type,
 * those lists and the discovery state. When that state is AVAILABLE and an access key is given,
 * the page becomes a session with a SessionRecord. create then posts the resource, web view and
 * reporting tasks to the main thread. The static fields carry shared state between pages.
 * loadDisplayConfig, getDisplayContent, prepareIcon and markNotified read the context that create
 * stores, so create must have run first.
 */
package com.lordatra.smi.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.StatusNotifier;
import com.lordatra.smi.discovery.SdkState;
import com.lordatra.smi.discovery.ServerConfig;
import com.lordatra.smi.discovery.TimeSlotToken;

import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK core: one AppLog is the SDK's answer for a page (its state and session), and the class
 * holds what the SDK keeps between pages: the limit of the proxy, the sponsored domain and app
 * lists, the status notification and its web view, the events tracked, and the executor of its
 * scheduled work.
 */
public final class AppLog {
    /** State of a page whose traffic goes through the SDK's proxy. */
    static final int STATE_SESSION = 2;
    /** State of a page loaded directly. */
    static final int STATE_DIRECT = 1;
    /**
     * One hour is 3,600,000 ms. shouldNotify compares the time elapsed since the stored timestamp
     * against it.
     */
    private static final long NOTIFY_AGAIN_MS = TimeUnit.HOURS.toMillis(1);
    /**
     * Preference key holding the wall-clock millis of the last announcement. markNotified writes
     * it and shouldNotify reads it.
     */
    private static final String NOTIFIED_AT = "smi_notified_at";

    /**
     * A single daemon thread: scheduled tasks run one at a time, and the thread does not keep the
     * process alive.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "smi-executor");
        thread.setDaemon(true);
        return thread;
    });
    public static volatile boolean ready = false;
    public static StatusNotifier notifier;
    public static Integer[] displayConfig;
    public static WebView webView;
    /**
     * Copy-on-write, so sdStateFor can read these lists on any thread while the updaters change
     * them. An empty list restricts nothing.
     */
    public static final List<String> domainList = new CopyOnWriteArrayList<>();
    public static final List<String> appList = new CopyOnWriteArrayList<>();
    public static Future<?> pendingTask;
    public static boolean forceNotify = false;

    /** Names of the events tracked, oldest first. */
    static final List<String> events = new CopyOnWriteArrayList<>();
    static boolean trafficMonitoring = false;
    static long reloadMinutes = 15;
    /**
     * The key and limit values below are read through key(), threshold(), baseline() and level().
     * They are volatile so that a value written on one thread is seen on the others.
     */
    static volatile String currentKey = "";
    static volatile long limitBytes = 0;
    static volatile long limitBaseline = 0;
    static volatile int alarmLevel = Log.ASSERT;
    /**
     * onLimitReached sets this flag and records the event only while the flag is false, so the
     * event is tracked once.
     */
    static volatile boolean limitReached = false;
    private static Context appContext;
    private static Drawable iconDrawable;

    private final String url;
    /**
     * A page stays direct unless create finds sponsored data and a key.
     */
    private int state = STATE_DIRECT;
    private SmiResult result;
    SessionRecord activeSession;

    private AppLog(String url) {
        this.url = url;
    }

    /**
     * The SDK's answer for a page: a proxy session when sponsored data is available for it and an
     * access key is given, else a direct load. Also refreshes the sponsored lists from the pushed
     * config and runs the status tasks on the main thread.
     */
    public static AppLog create(Context context, String url, String referrer, String accessKey, boolean foreground) {
        // The application context is kept in statics instead of the caller's context, so an
        // activity is not held after it ends.
        final Context app = context.getApplicationContext();
        appContext = app;
        SmiSdk.mContext = app;
        final AppLog log = new AppLog(url);
        ServerConfig config = SdkState.serverConfig;
        // The updaters run synchronously, before sdStateFor, so this page's state already uses the
        // lists they fill.
        if (config != null && config.domains() != null) {
            new DomainListUpdater(log, config.domains()).run();
        }
        if (config != null && config.apps() != null) {
            new AppListUpdater(log, config.apps()).run();
        }
        final SmiResult result = new SmiResult(sdStateFor(app, url));
        log.result = result;
        // A session needs both AVAILABLE and a non-empty key. For example, on Wi-Fi the state is
        // WIFI, so the page loads directly even when a key is given.
        if (result.getSdState() == SdState.AVAILABLE && accessKey != null && !accessKey.isEmpty()) {
            log.state = STATE_SESSION;
            // Replaced by each new session. Direct pages leave the previous key in place.
            currentKey = accessKey;
            TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Each session gets a fresh random UUID, the package name, the SIM country, the
            // device's ANDROID_ID, the operator name, the creation time and the current time slot
            // hash.
            log.activeSession = new SessionRecord(UUID.randomUUID().toString(), app.getPackageName(),
                    telephony.getSimCountryIso(), "proxy", System.currentTimeMillis(),
                    Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                    telephony.getNetworkOperatorName(), 0, TimeSlotToken.timeSlotHash(), foreground, STATE_SESSION);
        }
        // Web view and notification work must run on the main thread. Posting lets create return
        // at once, so these tasks run after the caller already has the log.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // ResourceInitializer runs only while no notifier is set.
                if (notifier == null) {
                    new ResourceInitializer(app).run();
                }
                // The web view task runs before the result is reported.
                new WebViewInitializer(app, log, result).run();
                new ResultReporter(log, app, result).run();
            }
        });
        return log;
    }

    /**
     * Wi-Fi is checked first, so on Wi-Fi the result is WIFI whatever the lists hold. For example,
     * a host a.example with the domain list [b.example] gives UNAVAILABLE, while an empty list
     * lets any host pass. A null url gives a null host, which passes only when the domain list is
     * empty.
     */
    private static SdState sdStateFor(Context context, String url) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
            return SdState.WIFI;
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        boolean sponsoredDomain = domainList.isEmpty() || domainList.contains(host);
        boolean sponsoredApp = appList.isEmpty() || appList.contains(context.getPackageName());
        return isEnabled() && sponsoredDomain && sponsoredApp ? SdState.AVAILABLE : SdState.UNAVAILABLE;
    }

    public int getState() {
        return state;
    }

    /**
     * A session shows the host of its page url. A direct page shows Wi-Fi text only when its
     * result was WIFI.
     */
    public String getStatusText() {
        if (state == STATE_SESSION) {
            return "Sponsored data is on for " + Uri.parse(url).getHost();
        }
        return result != null && result.getSdState() == SdState.WIFI ? "On Wi-Fi" : "Sponsored data is not available";
    }

    /** Sponsored data is on once discovery succeeded, and not while roaming. */
    public static boolean isEnabled() {
        return SdkState.state == 1 && !SdkState.wasRoaming();
    }

    public static boolean isTrafficMonitoringEnabled() {
        return trafficMonitoring;
    }

    public static long getReloadInterval() {
        return reloadMinutes;
    }

    /**
     * Each call appends to the list, so it keeps growing. properties must not be null, because its
     * size is logged.
     */
    public static void trackEvent(String eventName, Properties properties) {
        events.add(eventName);
        Log.i(SmiSdk.TAG, "Event " + eventName + " (" + properties.size() + " values)");
    }

    public static void logEvent(String eventName, Properties properties) {
        trackEvent(eventName, properties);
    }

    public static void onRoamingStarted() {
        trackEvent("roaming_started", new Properties());
    }

    public static void onRoamingEnded() {
        trackEvent("roaming_ended", new Properties());
    }

    public static String key() {
        return currentKey;
    }

    public static long threshold() {
        return limitBytes;
    }

    public static long baseline() {
        return limitBaseline;
    }

    public static int level() {
        return alarmLevel;
    }

    public static void onLimitReached() {
        if (!limitReached) {
            limitReached = true;
            trackEvent("limit_reached", new Properties());
        }
    }

    /** Style of the status notification: see StatusNotifier.setStyle. */
    public static Integer[] loadDisplayConfig() {
        // Uses a system icon when the app declares none (icon id 0). The array is ordered as
        // StatusNotifier.setStyle reads it.
        int icon = appContext.getApplicationInfo().icon;
        return new Integer[]{icon != 0 ? icon : android.R.drawable.stat_sys_download_done, 0xFF2E7D32,
                NotificationCompat.PRIORITY_LOW, NotificationCompat.VISIBILITY_PUBLIC, 1, 0, 1, 0, 2};
    }

    public static String getDisplayContent() {
        return String.valueOf(appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()));
    }

    /**
     * Must be called before loadIcon, which draws the drawable stored here.
     */
    public static boolean prepareIcon() {
        iconDrawable = appContext.getPackageManager().getApplicationIcon(appContext.getApplicationInfo());
        return iconDrawable != null;
    }

    public static Bitmap loadIcon() {
        // A bitmap drawable hands back its own bitmap. Any other drawable is drawn into a new
        // 96×96 ARGB bitmap. With no drawable, that bitmap is returned blank.
        if (iconDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) iconDrawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, 96, 96);
            iconDrawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * Shows the status text in the result web view; the result is displayed for sessions that are
     * to be announced (see shouldNotify).
     */
    public static boolean prepareWebView(Context context, AppLog owner, SmiResult result) {
        // The static webView must already be set. The base URL is null because the content is
        // inline HTML.
        webView.loadDataWithBaseURL(null, "<html><body><p>" + owner.getStatusText() + "</p></body></html>",
                "text/html", "UTF-8", null);
        // Only session pages can be announced. create sets activeSession together with the session
        // state.
        return owner.getState() == STATE_SESSION && shouldNotify(context, result, owner.activeSession);
    }

    /** A session is announced once an hour at most. */
    public static boolean shouldNotify(Context context, SmiResult result, SessionRecord session) {
        // The default of 0 means never announced, so the first session passes. For example,
        // announced at 10:00: at 10:30 the elapsed time is 1,800,000 ms, which gives false; at
        // 11:00:01 it is 3,601,000 ms, which gives true.
        long notifiedAt = PrefsProvider.getPreferences(context).getLong(NOTIFIED_AT, 0);
        return session != null && System.currentTimeMillis() - notifiedAt > NOTIFY_AGAIN_MS;
    }

    /** Records the announcement; the status is removed again when the reload interval ends. */
    public static void markNotified() {
        SharedPreferences.Editor editor = PrefsProvider.getPreferences(appContext).edit();
        editor.putLong(NOTIFIED_AT, System.currentTimeMillis()).apply();
        // pendingTask holds the latest scheduled cancel. ReloadDelay turns 15 minutes into 900,000
        // ms, and 0 into the minimum of 60,000 ms.
        pendingTask = executor.schedule(new Runnable() {
            @Override
            public void run() {
                StatusNotifier.cancel();
            }
        }, ReloadDelay.compute(reloadMinutes), TimeUnit.MILLISECONDS);
    }
}
