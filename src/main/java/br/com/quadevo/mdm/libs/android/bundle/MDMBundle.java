/*
 * Starts the SDK's modules as a group once the backend grants permission. Four static flags, set
 * by the ignore and doNotIgnore methods, decide which modules start. The flags are read inside the
 * permission callback, not when start is called, so a toggle made after start but before the
 * backend answers still counts. Modules start in a fixed order: app behavior, ad, notification,
 * geo behavior. An optional callback is told when the answer has been handled, whether or not the
 * modules ran.
 */
package br.com.quadevo.mdm.libs.android.bundle;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.ad.MDMAd;
import br.com.quadevo.mdm.libs.android.appbehavior.MDMAppBehavior;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMInitializable;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.geobehavior.MDMGeoBehavior;
import br.com.quadevo.mdm.libs.android.notification.MDMNotification;

/**
 * Bundle
 */
public final class MDMBundle {
    /* Variables */
    private static Boolean ignoreAppBehaviorModule = false;
    /**
     * Every flag defaults to false, so a module starts unless its ignore method has been called.
     */
    private static Boolean ignoreAdModule = false;
    private static Boolean ignoreGeoLocationModule = false;
    private static Boolean ignoreNotificationModule = false;

    /* Private Methods */
    private MDMBundle() {
        super();
    }

    /* Public Methods */
    public static void ignoreNotificationModule() {
        ignoreNotificationModule = true;
    }

    public static void doNotIgnoreNotificationModule() {
        ignoreNotificationModule = false;
    }

    public static void ignoreAppBehaviorModule() {
        ignoreAppBehaviorModule = true;
    }

    public static void doNotIgnoreAppBehaviorModule() {
        ignoreAppBehaviorModule = false;
    }

    public static void ignoreGeoBehaviorModule() {
        ignoreGeoLocationModule = true;
    }

    public static void doNotIgnoreGeoBehaviorModule() {
        ignoreGeoLocationModule = false;
    }

    public static void ignoreAdModule() {
        ignoreAdModule = true;
    }

    public static void doNotIgnoreAdModule() {
        ignoreAdModule = false;
    }

    /**
     * Start all MDM modules.
     *
     * @param applicationContext
     */
    public static void start(final Context applicationContext) {
        // Passes a null callback, so no caller is notified when startup has been handled.
        MDMBundle.start(applicationContext, null);
    }

    /**
     * Start all MDM modules.
     *
     * @param applicationContext
     */
    public static void start(final Context applicationContext, final MDMInitializable mdmInitializable) {
        // Returns before any module starts; the module work happens only in this callback, after
        // the backend replies.
        MDMCore.askBackendPermissionToStartService(applicationContext, new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {
                // The modules start only with the backend's permission.
                if (canRun) {
                    // Each check stands alone, so ignoring one module does not affect the others.
                    // An ignored module is only logged, and only in debug mode.
                    if (!ignoreAppBehaviorModule)
                        MDMAppBehavior.start(applicationContext);
                    else if (MDMCore.isInDebugMode())
                        Log.i("MYSDK/ignoreSegmentatio", "Ignoring ignoreSegmentationModule initialization.");

                    if (!ignoreAdModule)
                        MDMAd.start(applicationContext);
                    else if (MDMCore.isInDebugMode())
                        Log.i("MYSDK/ignoreAd", "Ignoring ignoreAdModule initialization.");

                    if (!ignoreNotificationModule)
                        MDMNotification.start(applicationContext);
                    else if (MDMCore.isInDebugMode())
                        Log.i("MYSDK/ignoreNotificatio", "Ignoring ignoreNotificationModule initialization.");

                    if (!ignoreGeoLocationModule)
                        MDMGeoBehavior.start(applicationContext);
                    else if (MDMCore.isInDebugMode())
                        Log.i("MYSDK/ignoreGeoLocation", "Ignoring ignoreGeoLocationModule initialization.");
                }

                // Runs after the canRun branch whether it was true or false, so the caller hears
                // back even when the backend refuses.
                if (mdmInitializable != null)
                    mdmInitializable.onFinished();
            }
        });
    }
}
