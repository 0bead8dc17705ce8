/*
 * Takes a one-time snapshot of app and device details for error reports and keeps it in static
 * fields. start reads the package name and version, registers a battery broadcast receiver, checks
 * for root with RootBeer, and samples free storage and memory. It marks the snapshot started only
 * if every step succeeds. Battery values arrive only through the setters, and each setter also
 * marks battery data as present. getString renders every value as text, or a fixed message when
 * start has not succeeded.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import br.com.quadevo.mdm.libs.android.core.receivers.BatteryReceiver;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;

public final class DebugInfo {

  /**
   * If a step fails, values set before it stay in their fields, even though this flag goes back to
   * false.
   */
  private static boolean started = false;
  private static boolean batteryStarted = false;
  private static String appPackageName;
  private static String appVersionName;
  private static int appVersionCode;
  private static boolean rooted;
  private static int storagePercentageFree;
  private static int memoryPercentageFree;
  private static boolean batteryCharging;
  private static int batteryPercentage;
  private static int batteryTemperature;
  private static String sdkVersion = "3.2.5";
  private static String systemVersion = android.os.Build.VERSION.RELEASE;
  private static String deviceManufacturer = android.os.Build.MANUFACTURER;
  private static String deviceModel = android.os.Build.MODEL;
  private static String deviceCodename = android.os.Build.DEVICE;

  private DebugInfo() {
    super();
  }

  public static void start(final Context context) {
    // Uses the application context, so the receiver is tied to the application rather than to a
    // shorter-lived component such as an activity.
    final Context applicationContext = context.getApplicationContext();

    try {
      appPackageName = applicationContext.getPackageName();
      // versionName and versionCode come from two separate getPackageInfo calls. A
      // NameNotFoundException from either one lands in the catch below.
      appVersionName = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
      appVersionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;

      BatteryReceiver receiver = new BatteryReceiver();
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state can arrive
      // right after registering instead of at the next change.
      applicationContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

      RootBeer rootBeer = new RootBeer(applicationContext);
      rooted = rootBeer.isRootedWithoutBusyBoxCheck();

      getStorageInfo();
      getMemoryInfo(applicationContext);

      // Set last, so it is true only when every call above has returned without throwing.
      started = true;
    }
    catch (Exception ex) {
      started = false;
    }
  }

  private static void getStorageInfo() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();

    long total = totalBlocks * blockSize;
    long availableBlocks = stat.getAvailableBlocks();
    long available = availableBlocks * blockSize;

    // The 1.0 factor makes the division floating-point; with longs alone, any available amount
    // below total would give 0. For example, 3 GB free of 12 GB total gives 0.25 × 100 = 25.
    storagePercentageFree = (int) ((1.0 * available / total) * 100);
  }

  private static void getMemoryInfo(final Context context) {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // A missing activity manager becomes an exception, so start's catch marks the snapshot as not
    // started instead of reporting 0% free memory as real.
    if (activityManager == null)
      throw new NullPointerException();

    activityManager.getMemoryInfo(mi);

    // Same percentage scheme as storage: 1.5 GB available of 6 GB total gives 25.
    memoryPercentageFree = (int) ((1.0 * mi.availMem / mi.totalMem) * 100);
  }

  public static boolean isStarted() {
    return started;
  }

  public static String getAppPackageName() {
    return appPackageName;
  }

  public static String getAppVersionName() {
    return appVersionName;
  }

  public static int getAppVersionCode() {
    return appVersionCode;
  }

  public static boolean isRooted() {
    return rooted;
  }

  public static int getStoragePercentageFree() {
    return storagePercentageFree;
  }

  public static int getMemoryPercentageFree() {
    return memoryPercentageFree;
  }

  public static boolean isBatteryStarted() {
    return batteryStarted;
  }

  public static void setBatteryCharging(boolean batteryCharging) {
    // Each battery setter sets batteryStarted, which LogHandler checks before adding battery
    // fields to a report.
    DebugInfo.batteryStarted = true;
    DebugInfo.batteryCharging = batteryCharging;
  }

  public static boolean isBatteryCharging() {
    return batteryCharging;
  }

  public static void setBatteryPercentage(int batteryPercentage) {
    DebugInfo.batteryStarted = true;
    DebugInfo.batteryPercentage = batteryPercentage;
  }

  public static int getBatteryPercentage() {
    return DebugInfo.batteryPercentage;
  }

  public static void setBatteryTemperature(int batteryTemperature) {
    DebugInfo.batteryStarted = true;
    DebugInfo.batteryTemperature = batteryTemperature;
  }

  public static int getBatteryTemperature() {
    return DebugInfo.batteryTemperature;
  }

  public static String getSdkVersion() {
    return sdkVersion;
  }

  public static String getSystemVersion() {
    return systemVersion;
  }

  public static String getDeviceManufacturer() {
    return deviceManufacturer;
  }

  public static String getDeviceModel() {
    return deviceModel;
  }

  public static String getDeviceCodename() {
    return deviceCodename;
  }

  /**
   * Battery values are printed whether or not batteryStarted is set, so they show 0 until a setter
   * has run.
   */
  public static String getString() {
    return (started)
            ? "App Package Name: " + appPackageName + "\n"
            + "App Version Name: " + appVersionName + "\n"
            + "App Version Code: " + appVersionCode + "\n"
            + "Is Rooted: " + rooted + "\n"
            + "Storage Percentage Free: " + storagePercentageFree + "\n"
            + "Memory Percentage Free: " + memoryPercentageFree + "\n"
            + "Battery Charging: " + batteryCharging + "\n"
            + "Battery Percentage: " + batteryPercentage + "\n"
            + "Battery Temperature: " + batteryTemperature + "\n"
            + "SDK Version: " + sdkVersion + "\n"
            + "System Version: " + systemVersion + "\n"
            + "Device Manufacturer: " + deviceManufacturer + "\n"
            + "Device Model: " + deviceModel + "\n"
            + "Device Codename: " + deviceCodename
            : "Not started.";
  }
}
