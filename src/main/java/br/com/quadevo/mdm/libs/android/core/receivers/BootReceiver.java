package br.com.quadevo.mdm.libs.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class responsible for starting the QueueReceiver and scheduling the ConfigUpdateReceiver when the device is started
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * On boot, queue processing is triggered at once and the config alarm is armed again, because
     * AlarmManager alarms do not survive a reboot.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // start process to sending data
        context.getApplicationContext().sendBroadcast(new Intent(context, QueueReceiver.class));
        // quando o dispositivo eh iniciado, eh agendada a proxima chamada do broadcast
        ConfigUpdateReceiver.scheduleBroadcastCall(context.getApplicationContext());
    }
}
