/*
 * Reports a snapshot of the device to the device-behavior endpoint, no sooner than a configured
 * number of days after the last saved snapshot. The snapshot holds OS version, a root check,
 * manufacturer, model, codename, SIM operator name and enabled accessibility features. start
 * queues the work on the shared executor. verifyUpdate reads the last snapshot from JSON storage,
 * stops if the waiting period has not passed, and otherwise builds a fresh snapshot and posts it
 * when it differs from the saved one. The saved JSON file is the only state kept between runs.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;
import br.com.quadevo.mdm.libs.android.core.models.MDMDevice;

import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MDMDeviceBehavior {

    /**
     * Used both as the runnable's module name and as the tag for logged exceptions.
     */
    public static final String MODULE_NAME = "mdm-devicebehavior";

    /**
     * All members are static, so instances are never needed.
     */
    private MDMDeviceBehavior(){}

    /**
     * Updates user's device behavior.
     *
     * @param context Application context
     */
    public static void start(final Context context) {
        // Runs off the caller's thread because verifyUpdate may perform a blocking HTTP request,
        // which Android rejects on the main thread.
        MDMExecutorService.getInstance().execute(new MDMRunnable(MODULE_NAME) {
            @Override
            public void run() {
                try {
                    verifyUpdate(context);
                } catch (Exception e) {
                    // Any failure is only logged at INFO level and never reaches the caller of
                    // start.
                    LogHandler.logException(e, MODULE_NAME, Log.INFO);
                }
            }
        });
    }

    private static void verifyUpdate(Context context) {
        MDMDevice persistedDevice = getPersistedInfo(context);
        if (persistedDevice != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(persistedDevice.getDateTime());
            // Example: a snapshot saved on day 1 with a 7-day setting gives day 8, so runs before
            // day 8 return without doing anything.
            c.add(Calendar.DATE, MDMConfig.getDaysToSendDevicebehavior(context.getApplicationContext()));
            Date today = new Date();
            // The comparison is strict, so a run at exactly the deadline proceeds.
            if (c.getTimeInMillis() > today.getTime()) {
                return;
            }
        }
        MDMDevice currentDevice = getDeviceInfo(context);
        // With no saved snapshot the comparison is against null. When the snapshots are equal
        // nothing is saved, so the old timestamp stays and later starts rebuild and compare again.
        if (!currentDevice.equals(persistedDevice)) {
            String response = HttpRequest.send(currentDevice.toJson().toString(), Constants.DEVICE_API_BEHAVIOR_ENDPOINT, "POST", context);
            if (response == null) {
                // When every send attempt fails, an empty MDMDevice is saved in place of the
                // unsent snapshot, so the next run compares against it.
                currentDevice = new MDMDevice();
            }
            Database.saveJson(context, currentDevice.toJson().toString(), MDMDevice.class);
        }
    }

    private static MDMDevice getPersistedInfo(Context context) {
        String json = Database.readJson(context, MDMDevice.class);


        MDMDevice device = null;
        // readJson returns an empty string when the file is missing or unreadable, which is
        // treated as having no snapshot yet.
        if (json.isEmpty()) {
            device = null;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException ignored) { }

            // Malformed JSON falls back to an empty JSONObject, so a device is still built rather
            // than null being returned.
            device = new MDMDevice(jsonObject);
        }

        return device;
    }

    private static MDMDevice getDeviceInfo(Context context) {
        String systemVersion = Build.VERSION.RELEASE;
        // The root check runs through RootBeer but skips its BusyBox test.
        boolean isRooted = new RootBeer(context.getApplicationContext()).isRootedWithoutBusyBoxCheck();
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String deviceCodename = Build.DEVICE;
        String carrier = getCarrier(context);
        String[] accessibilityServices = getEnabledAccessibilityServices(context);
        MDMDevice device = new MDMDevice("android", systemVersion, isRooted, deviceManufacturer, deviceModel, deviceCodename, carrier, accessibilityServices);
        return device;
    }

    private static String getCarrier(Context context) {
        String carrier = null;
        TelephonyManager telephonyManager = ((TelephonyManager)
                context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // Stays null only when the telephony service is unavailable.
            carrier = telephonyManager.getSimOperatorName();
        }
        return carrier;
    }

    private static String[] getEnabledAccessibilityServices(Context context) {
        final List<String> services = new ArrayList<>();
        AccessibilityManager manager = ((AccessibilityManager)
                context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE));
        // If the accessibility service is unavailable, the magnification, color-correction and
        // large-text checks are skipped too, and an empty array is returned.
        if (manager != null) {
            final List<AccessibilityServiceInfo> apps = manager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo service : apps) {
                // "com.example/.MyService" gives "MyService", "com.example/com.example.MyService"
                // gives "com.example.MyService", and an id with no slash is kept whole.
                String[] splittedName = service.getId().split("/");
                if (splittedName.length > 1) {
                    services.add(splittedName[1].startsWith(".") ? splittedName[1].substring(1) : splittedName[1]);
                } else {
                    services.add(splittedName[0]);
                }
            }


            boolean magnificationEnabled = false;
            try {
                // getInt without a default throws when the setting is absent; the catch treats
                // that as disabled.
                magnificationEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_display_magnification_enabled") == 1;
            } catch (Exception ignored) { }
            if (magnificationEnabled) {
                services.add("DisplayMagnification");
            }

            boolean colorCorrectionEnabled = false;
            try {
                colorCorrectionEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_display_daltonizer_enabled") == 1;
            } catch (Exception ignored) { }
            if (colorCorrectionEnabled) {
                services.add("ColorCorrection");
            }

            boolean textBiggerEnabled = false;
            try {
                // A font scale above the default 1.0 counts as large text, e.g. 1.15 adds
                // "LargeText" and 1.0 does not.
                textBiggerEnabled = context.getApplicationContext().getResources().getConfiguration().fontScale > 1.0f;
            } catch (Exception ignored) { }
            if (textBiggerEnabled) {
                services.add("LargeText");
            }


        }
        return services.toArray(new String[0]);
    }

}
