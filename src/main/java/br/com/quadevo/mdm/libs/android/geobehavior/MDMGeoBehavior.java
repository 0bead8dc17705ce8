/*
 * start hands one task to the library's single background thread. That task picks the most
 * accurate last known fix, drops it when it is missing or too imprecise, and builds a snapshot
 * with the current behaviour. It then queues the snapshot as a POST and broadcasts to
 * QueueReceiver. lastKnownLocation and currentBehavior are called only from that task. An
 * exception in the task is logged under MODULE_NAME, and that snapshot is lost.
 */
package br.com.quadevo.mdm.libs.android.geobehavior;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Date;

import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.DebugInfo;
import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.core.Queue;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMBattery;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMBehavior;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMLocation;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMSnapshot;
import br.com.quadevo.mdm.libs.android.geobehavior.models.MDMWifi;

/**
 * Geo behaviour: when the app holds a location permission, takes one snapshot of the device's
 * last known location that is precise enough, with the current behaviour (headphones, battery,
 * joined Wi-Fi), and queues it for GEO_BEHAVIOR_API_ENDPOINT.
 */
public class MDMGeoBehavior {

    /**
     * Tag given to the task and to the exceptions it logs.
     */
    public static final String MODULE_NAME = "mdm-geobehavior";

    public static void start(final Context context) {
        // The application context is taken here, so the task, which runs later on another thread,
        // does not keep the caller's context (an Activity, say).
        final Context applicationContext = context.getApplicationContext();
        MDMExecutorService.getInstance().execute(new MDMRunnable(MODULE_NAME) {
            @Override
            public void run() {
                try {
                    Location location = lastKnownLocation(applicationContext);
                    // A larger accuracy value means a wider circle of uncertainty. Against a limit
                    // of 100 m, a fix with accuracy 120 m is skipped and one with 80 m is kept.
                    if (location == null || location.getAccuracy() > MDMConfig.getMetersMinimumPrecisionForGeobehavior(applicationContext)) {
                        return;
                    }
                    // One Date is used as the visit start, the behaviour time and the queue time,
                    // so all three match.
                    Date now = new Date();
                    MDMSnapshot snapshot = new MDMSnapshot(new MDMLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy()));
                    snapshot.setVisitStart(now);
                    snapshot.addBehavior(currentBehavior(applicationContext, now));

                    Queue.enqueue(Constants.GEO_BEHAVIOR_API_ENDPOINT, snapshot.toJson().toString(), "POST", now, false, applicationContext);
                    // The broadcast is sent after enqueue has returned, so the new entry has
                    // already been handed to the queue when QueueReceiver is told.
                    applicationContext.sendBroadcast(new Intent(applicationContext, QueueReceiver.class));
                } catch (Exception e) {
                    // A failure drops only this snapshot. It is logged at INFO, and the executor
                    // goes on with later tasks.
                    LogHandler.logException(e, MODULE_NAME, Log.INFO);
                }
            }
        });
    }

    /**
     * Returns the most accurate cached fix among the enabled providers. It returns null when
     * neither location permission is granted or when no provider has a fix.
     */
    private static Location lastKnownLocation(Context context) {
        // Either fine or coarse permission is enough. Without both, the method returns before it
        // touches LocationManager.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers. The smallest accuracy value wins: a gps
        // fix at 8 m beats a network fix at 40 m, whatever order the providers come in.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Builds the behaviour sample for time now from three readings. These are the wired headset
     * state, the battery figures (only once DebugInfo has started tracking the battery) and the
     * joined Wi-Fi network, if there is one.
     */
    private static MDMBehavior currentBehavior(Context context, Date now) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        MDMBattery battery = DebugInfo.isBatteryStarted()
                ? new MDMBattery(DebugInfo.getBatteryPercentage(), DebugInfo.isBatteryCharging(), DebugInfo.getBatteryTemperature())
                : null;
        MDMWifi wifi = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A network id of -1 means no network is joined, so wifi stays null in that case.
        if (info != null && info.getNetworkId() != -1) {
            wifi = new MDMWifi(info.getSSID(), info.getBSSID(), info.getRssi());
        }
        return new MDMBehavior(now, null, audioManager.isWiredHeadsetOn(), null, battery, wifi, new MDMWifi[0]);
    }
}
