/*
 * Reads the charging state, charge level and temperature from a battery broadcast and stores them
 * in DebugInfo. The reading runs on the shared MDMExecutorService, so onReceive returns at once.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import br.com.quadevo.mdm.libs.android.core.DebugInfo;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent is final so the runnable can read its extras after onReceive has returned.
        MDMExecutorService.getInstance().execute(new MDMRunnable("mdm-core") {
            @Override
            public void run() {
                // detect charging status
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Only the CHARGING status counts as charging; FULL, DISCHARGING or a missing
                // extra (-1) all yield false.
                boolean isCharging = (chargePlug == BatteryManager.BATTERY_STATUS_CHARGING);
                DebugInfo.setBatteryCharging(isCharging);

                // detect battery percentage
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // The raw level is stored without dividing by EXTRA_SCALE; it is -1 when the extra
                // is absent.
                DebugInfo.setBatteryPercentage(level);

                // detect battery temperature
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1) / 10;
                // The extra is in tenths of a degree Celsius, and integer division truncates: 287
                // becomes 28, and a missing extra (-1) becomes 0.
                DebugInfo.setBatteryTemperature(temperature);
            }
        });

    }
}
