/*
 * Records errors in two ways: it appends timestamped text to a file in the app's external files
 * directory, and it sends exception reports as JSON to a remote log endpoint. A report holds the
 * stack trace and, once DebugInfo has started, app and device details. Battery details are added
 * only after a battery value has been set. The report is built on the calling thread and posted on
 * the SDK executor, and failures while building or sending it are swallowed.
 */
package br.com.quadevo.mdm.libs.android.core;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class LogHandler {

    /**
     * Sent unchanged as the level field of a report.
     */
    public static final int LEVEL_ERROR = 3;
    public static final int LEVEL_WARNING = 4;

    private LogHandler() {
        super();
    }

    public static void logToFile(String logFilename, String text, Context context) {

        try {
            // Formats local time with a numeric UTC offset such as -0300. Locale.US keeps the
            // digits ASCII whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

            File logFile = new File(context.getExternalFilesDir(null), logFilename);
            // Opened in append mode and closed by try-with-resources. Each entry starts with two
            // newlines, so entries are separated by a blank line.
            try (FileOutputStream stream = new FileOutputStream(logFile, true)) {
                stream.write(("\n\n" + dateFormat.format(new Date()) + " " + text).getBytes());
            }

        } catch (Exception ex) {
            // Any failure to open or write the file only reaches logcat; the caller sees nothing.
            Log.e("MYSDK/logToFile", "Error logging HTTP request to file", ex);
        }
    }

    public static void logHttpRequestToFile(String text, Context context) {

        logToFile("log_http.txt", text, context);
    }

    public static void logException(final Throwable ex, final String moduleName, final int logLevel) {
        Writer writer = new StringWriter();
        // Captures the full stack trace as text, including any causes, for the stackTrace field.
        ex.printStackTrace(new PrintWriter(writer));

        final String stacktrace = writer.toString();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        final String dateTime = dateFormat.format(new Date());

        final JSONObject request = new JSONObject();

		try {
			request.put("host", Constants.OS_NAME);
			request.put("level", logLevel);
			// getMessage can return null, and JSONObject.put with a null value removes the key, so
			// the report then has no message field.
			request.put("message", ex.getMessage());
			request.put("dateTime", dateTime);
			request.put("stackTrace", stacktrace);
			request.put("moduleName", moduleName);

			if (DebugInfo.isStarted()) {
                request.put("appPackageName", DebugInfo.getAppPackageName());
                request.put("appVersionName", DebugInfo.getAppVersionName());
                request.put("appVersionCode", DebugInfo.getAppVersionCode());
                // The rooted and charging flags are sent as the strings "true" and "false", not as
                // JSON booleans.
                request.put("isRooted", DebugInfo.isRooted() ? "true" : "false");
                request.put("storagePercentageFree", DebugInfo.getStoragePercentageFree());
                request.put("memoryPercentageFree", DebugInfo.getMemoryPercentageFree());

                // Leaves battery fields out until a battery setter has run, so a report never
                // presents the default zeros as real readings.
                if (DebugInfo.isBatteryStarted()) {
                    request.put("batteryCharging", DebugInfo.isBatteryCharging() ? "true" : "false");
                    request.put("batteryPercentage", DebugInfo.getBatteryPercentage());
                    request.put("batteryTemperature", DebugInfo.getBatteryTemperature());
                }

                request.put("sdkVersion", DebugInfo.getSdkVersion());
                request.put("systemVersion", DebugInfo.getSystemVersion());
                request.put("deviceManufacturer", DebugInfo.getDeviceManufacturer());
                request.put("deviceModel", DebugInfo.getDeviceModel());
                request.put("deviceCodename", DebugInfo.getDeviceCodename());
            }

			// The finished request object is captured here and serialised on the executor thread;
			// nothing changes it after this point.
			MDMExecutorService.getInstance().execute(new MDMRunnable("mdm-core") {
				@Override
				public void run() {
					try {
						// The HTTP call runs off the calling thread, and its result and any
						// exception are discarded.
						HttpRequest.send(request.toString(), Constants.GRAYLOG_ENDPOINT, "POST");
					} catch (Exception e) {
						// reporting failures are ignored
					}
				}
			});

		} catch (Exception e) {
            // reporting failures are ignored
        }


    }

}
