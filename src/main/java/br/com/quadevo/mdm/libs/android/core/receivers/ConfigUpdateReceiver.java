/*
 * Fetches the configuration JSON from the config endpoint on a background thread and persists it
 * through MDMConfig. It then sets an RTC_WAKEUP alarm that fires this receiver again some days
 * after the last update date. A static flag keeps a second broadcast from starting a fetch while
 * one is running. BootReceiver calls the static scheduling method directly, so the cycle restarts
 * after a reboot.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdateReceiver extends BroadcastReceiver {
    /**
     * The flag is static so it spans every receiver instance. It is set on the broadcast thread
     * before the task is queued and cleared only after the next alarm is scheduled.
     */
    private static boolean isRunning = false;

    /**
     * This stores the context per instance so the runnable can reach the application context after
     * onReceive has returned.
     */
    private Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        if (!isRunning) {
            isRunning = true;
            MDMExecutorService.getInstance().execute(new MDMRunnable("mdm-core") {
                @Override
                public void run() {
                    JSONObject jsonConfig = new JSONObject();
                    // A null response means the request failed, and jsonConfig then stays an empty
                    // object.
                    String response = HttpRequest.send(Constants.CONFIG_API_ENDPOINT, getApplicationContext());
                    if (response != null) {
                        try {
                            jsonConfig = new JSONObject(response);
                        } catch (JSONException e) {
                            // A body that is not valid JSON is logged at INFO level, and the empty
                            // object is used instead.
                            LogHandler.logException(e,"mdm-core", Log.INFO);
                        }
                    }
                    // This runs whether or not the fetch succeeded, so a failure persists an empty
                    // object.
                    MDMConfig.updateAndPersist(jsonConfig, getApplicationContext());
                    scheduleBroadcastCall(getApplicationContext());
                    isRunning = false;
                }
            });

        }
    }

    private Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Agenda a proxima chamada do broadcast para atualizar a config
     */
    public static void scheduleBroadcastCall(Context context) {
        try {
            // With no recorded update, the base time is now. With one, the next run is counted
            // from that date, not from now.
            Date updateDate = MDMConfig.getLastUpdateDate(context);
            Calendar updateCal = Calendar.getInstance();
            if (updateDate != null) {
                updateCal.setTime(updateDate);
            }
            // o broadcast deve ser chamado a cada dia(s) - conforme configuracao
            updateCal.add(Calendar.DAY_OF_MONTH, MDMConfig.getDaysToUpdateConfig(context));
            Intent updateConfigIntent = new Intent(context, ConfigUpdateReceiver.class);
            // The request code is the trigger time in millis narrowed to int. Distinct trigger
            // times give distinct PendingIntents, while FLAG_UPDATE_CURRENT makes a call for the
            // same time reuse and update the existing one.
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(context, (int) updateCal.getTimeInMillis(), updateConfigIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From KitKat on, set() may be deferred and batched, so setExact keeps the alarm on
            // the computed time.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            // Any failure is only logged, and then no alarm is set for the next update.
            LogHandler.logException(e, "mdm-core", Log.INFO);
        }
    }
}
