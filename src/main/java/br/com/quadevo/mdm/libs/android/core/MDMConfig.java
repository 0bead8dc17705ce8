/*
 * Holds the library's tunable settings (update and send intervals, geolocation thresholds, queue
 * retry limits and the texts of the usage-permission dialog) and keeps them in Database.
 * updateAndPersist merges a server-supplied JSON object into the stored copy and stamps it with
 * the current time. Every static getter reloads the stored object on each call, so readers see the
 * last saved values rather than a cached copy. The static instance field is overwritten by each
 * load, and callers in the library use a null last-update date to tell that no server config has
 * been merged yet.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.content.Context;

import br.com.quadevo.mdm.libs.android.core.database.Database;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from Database.read or from this class.
 * Serializable lets Database persist the object, and the fixed serialVersionUID keeps earlier
 * Java-serialized forms readable as long as the fields stay compatible.
 */
public final class MDMConfig implements Serializable {
    private static final long serialVersionUID = -4834403359129453773L;
    /**
     * Stays null until the first updateAndPersist and is then set on every merge. MDMCore
     * broadcasts a config refresh while it is still null.
     */
    private Date lastUpdateDate = null;
    // region config variables
    private int daysToUpdateConfig = 1;
    /**
     * The field initializers are the built-in defaults. They apply when nothing is stored yet, and
     * updateAndPersist uses them as fallbacks for unusable JSON values.
     */
    private int daysToSendDevicebehavior = 1;
    private int daysToSendDatabehavior = 1;
    private int daysToSendAppbehavior = 15;
    /**
     * These defaults are the user-facing texts of the usage-permission help box. The server can
     * replace each one separately.
     */
    private String titlePermissionAppBehavior = "Permissão de acesso ao uso";
    private String messagePermissionAppBehavior = "Este aplicativo analisa dados do seu aparelho para oferecer publicidade mais relevante ao seus interesses e perfil. Dados pessoais não são acessados.";
    private String positivePermissionAppBehavior = "Permitir";
    private String negativePermissionAppBehavior = "Negar";
    private int metersToSendGeobehavior = 100;
    private int metersMinimumPrecisionForGeobehavior = 100;
    private int minutesToStartVisitForGeobehavior = 10;
    private int topWifiListGeobehavior = 5;
    private int minutesToCallServiceGeobehavior = 1;
    private int attemptsToSendQueueItem = 3;
    private int hoursBeforeSendQueueNonWifi = 6;
    private int minutesBeforeRetryQueue = 60;
    // endregion
    private static MDMConfig instance;

    private MDMConfig() {

    }

    /**
     * Replaces the static instance with whatever is stored, so any in-memory change that was not
     * saved is discarded. Every getter goes through here.
     */
    private static MDMConfig getPersistedInstance(Context context) {
        MDMConfig.instance = Database.read(context, MDMConfig.class);
        // When nothing is stored yet, a default instance is returned but not saved. Defaults are
        // therefore persisted only by the first updateAndPersist.
        if (MDMConfig.instance == null) {
            MDMConfig.instance = new MDMConfig();
        }
        return MDMConfig.instance;
    }


    /**
     * Saves whatever the static instance currently holds, so callers must load or modify it first,
     * as updateAndPersist does.
     */
    private static void persistInstance(Context context) {
        Database.save(context, MDMConfig.instance, MDMConfig.class);
    }

    /**
     * Performs a partial update: only the keys present in jsonConfig change, and every other
     * setting keeps its stored value. For example, with a stored daysToSendAppbehavior of 30 and
     * input {"daysToUpdateConfig":2}, the result is daysToUpdateConfig 2 and daysToSendAppbehavior
     * still 30.
     */
    public static void updateAndPersist(JSONObject jsonConfig, Context context) {
        // This fresh object is never stored. It only supplies the default values used as
        // optInt/optString fallbacks below.
        MDMConfig newInstance = new MDMConfig();
        // Loading the stored copy before applying keys is what keeps absent keys unchanged.
        // Starting from newInstance instead would reset them to defaults.
        MDMConfig.instance = MDMConfig.getPersistedInstance(context);
        String key;
        Iterator<String> keys = jsonConfig.keys();
        while (keys.hasNext()) {
            key = keys.next();
            // Keys that match no case are ignored. For a known key with an unusable value, the
            // fallback is the built-in default, not the previously stored value. For example,
            // "topWifiListGeobehavior": "abc" yields 5 even if 8 was stored, while the string "7"
            // is coerced by optInt to 7.
            switch (key) {
                case "daysToUpdateConfig":
                    MDMConfig.instance.daysToUpdateConfig = jsonConfig.optInt(key, newInstance.daysToUpdateConfig);
                    break;
                case "daysToSendDevicebehavior":
                    MDMConfig.instance.daysToSendDevicebehavior = jsonConfig.optInt(key, newInstance.daysToSendDevicebehavior);
                    break;
                case "daysToSendDatabehavior":
                    MDMConfig.instance.daysToSendDatabehavior = jsonConfig.optInt(key, newInstance.daysToSendDatabehavior);
                    break;
                case "daysToSendAppbehavior":
                    MDMConfig.instance.daysToSendAppbehavior = jsonConfig.optInt(key, newInstance.daysToSendAppbehavior);
                    break;
                case "titlePermissionAppBehavior":
                    MDMConfig.instance.titlePermissionAppBehavior = jsonConfig.optString(key, newInstance.titlePermissionAppBehavior);
                    break;
                case "messagePermissionAppBehavior":
                    MDMConfig.instance.messagePermissionAppBehavior = jsonConfig.optString(key, newInstance.messagePermissionAppBehavior);
                    break;
                case "positivePermissionAppBehavior":
                    MDMConfig.instance.positivePermissionAppBehavior = jsonConfig.optString(key, newInstance.positivePermissionAppBehavior);
                    break;
                case "negativePermissionAppBehavior":
                    MDMConfig.instance.negativePermissionAppBehavior = jsonConfig.optString(key, newInstance.negativePermissionAppBehavior);
                    break;
                case "metersToSendGeobehavior":
                    MDMConfig.instance.metersToSendGeobehavior = jsonConfig.optInt(key, newInstance.metersToSendGeobehavior);
                    break;
                case "metersMinimumPrecisionForGeobehavior":
                    MDMConfig.instance.metersMinimumPrecisionForGeobehavior = jsonConfig.optInt(key, newInstance.metersMinimumPrecisionForGeobehavior);
                    break;
                case "minutesToStartVisitForGeobehavior":
                    MDMConfig.instance.minutesToStartVisitForGeobehavior = jsonConfig.optInt(key, newInstance.minutesToStartVisitForGeobehavior);
                    break;
                case "topWifiListGeobehavior":
                    MDMConfig.instance.topWifiListGeobehavior = jsonConfig.optInt(key, newInstance.topWifiListGeobehavior);
                    break;
                case "minutesToCallServiceGeobehavior":
                    MDMConfig.instance.minutesToCallServiceGeobehavior = jsonConfig.optInt(key, newInstance.minutesToCallServiceGeobehavior);
                    break;
                case "attemptsToSendQueueItem":
                    MDMConfig.instance.attemptsToSendQueueItem = jsonConfig.optInt(key, newInstance.attemptsToSendQueueItem);
                    break;
                case "hoursBeforeSendQueueNonWifi":
                    MDMConfig.instance.hoursBeforeSendQueueNonWifi = jsonConfig.optInt(key, newInstance.hoursBeforeSendQueueNonWifi);
                    break;
                case "minutesBeforeRetryQueue":
                    MDMConfig.instance.minutesBeforeRetryQueue = jsonConfig.optInt(key, newInstance.minutesBeforeRetryQueue);
                    break;

            }
        }
        // The timestamp is set even when no key matched, so an empty JSON object still marks the
        // config as updated.
        MDMConfig.instance.lastUpdateDate = new Date();
        // The save comes after the timestamp so that both the merged values and lastUpdateDate
        // reach storage together.
        MDMConfig.persistInstance(context);
    }

    /**
     * Gets the last update date.
     *
     * @return the last update date
     */
    public static Date getLastUpdateDate(Context context) {
        // Returns null until updateAndPersist has run once on this device.
        return MDMConfig.getPersistedInstance(context).lastUpdateDate;
    }

    /**
     * @return how many days does app should reload MDMConfig content again.
     */
    public static int getDaysToUpdateConfig(Context context) {
        // Like every getter below, this reads storage on each call, so the value is current but
        // each call costs a Database read.
        return MDMConfig.getPersistedInstance(context).daysToUpdateConfig;
    }


    /**
     * @return how many days between sending device behavior
     */
    public static int getDaysToSendDevicebehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).daysToSendDevicebehavior;
    }

    /**
     * @return how many days between sending data behavior
     */
    public static int getDaysToSendDatabehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).daysToSendDatabehavior;
    }

    /**
     * @return how many days between sending app behavior
     */
    public static int getDaysToSendAppbehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).daysToSendAppbehavior;
    }

    /**
     * The title of the permission help box shown before the usage permission screen
     */
    public static String getTitlePermissionAppBehavior(Context context) {
        // Returns the server-supplied text if one was merged, otherwise the built-in default.
        return MDMConfig.getPersistedInstance(context).titlePermissionAppBehavior;
    }


    /**
     * The message of the permission box help
     */
    public static String getMessagePermissionAppBehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).messagePermissionAppBehavior;
    }

    /**
     * The label for positive button of permission screen help
     */
    public static String getPositivePermissionAppBehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).positivePermissionAppBehavior;
    }

    /**
     * The label for negative button of permission screen help
     */
    public static String getNegativePermissionAppBehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).negativePermissionAppBehavior;
    }

    /**
     * number of meters necessary to send location updates
     */
    public static int getMetersToSendGeobehavior(Context context) {
        // No getter or merge step checks ranges, so a zero or negative number sent by the server
        // is returned unchanged.
        return MDMConfig.getPersistedInstance(context).metersToSendGeobehavior;
    }

    /**
     * number of minimum meters to trust on user position.
     */
    public static int getMetersMinimumPrecisionForGeobehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).metersMinimumPrecisionForGeobehavior;
    }

    /**
     * minutes the user should stand at the store to start a visit
     */
    public static int getMinutesToStartVisitForGeobehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).minutesToStartVisitForGeobehavior;
    }

    /**
     * size of the top wifi list for geo behavior.
     */
    public static int getTopWifiListGeobehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).topWifiListGeobehavior;
    }

    /**
     * minimun expected time to call geolocation service.
     */
    public static int getMinutesToCallServiceGeobehavior(Context context) {
        return MDMConfig.getPersistedInstance(context).minutesToCallServiceGeobehavior;
    }


    /**
     * attempts to send a queue item
     */
    public static int getAttemptsToSendQueueItem(Context context) {
        // Returns the stored count as is; the queue code that consumes it decides how the count is
        // applied.
        return MDMConfig.getPersistedInstance(context).attemptsToSendQueueItem;
    }

    /**
     * hours before sending queue items without wifi
     */
    public static int getHoursBeforeSendQueueNonWifi(Context context) {
        return MDMConfig.getPersistedInstance(context).hoursBeforeSendQueueNonWifi;
    }

    /**
     * minutes interval to retry sending a item on queue
     */
    public static int getMinutesBeforeRetryQueue(Context context) {
        return MDMConfig.getPersistedInstance(context).minutesBeforeRetryQueue;
    }
}
