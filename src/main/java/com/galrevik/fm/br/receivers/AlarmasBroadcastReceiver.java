/*
 * Turns an alarm broadcast that carries a next-program name and id into a user notification, but
 * only while AlarmasManager still lists that program id as added. Tapping the notification starts
 * NotificationsHandlerService.
 */
package com.galrevik.fm.br.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.services.NotificationsHandlerService;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Program;

import java.util.Random;

public class AlarmasBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Both extras are required, and an id of 0 counts as missing because 0 is also the default
        // that getIntExtra returns when the extra is absent.
        if(intent.getStringExtra("_NEXT_PROGRAM_NAME_") == null || intent.getIntExtra("_NEXT_PROGRAM_ID_",0) == 0)
        return;

        Program program = new Program();
        program.setId(intent.getIntExtra("_NEXT_PROGRAM_ID_", 0));
        // A Program with only its id set is enough for this lookup, so an alarm whose program was
        // removed after being scheduled is dropped without any notification.
        if(!AlarmasManager.isProgramAdded(context, program)) return;

        String strMensaje = "¡Radio Ejemplo esta a punto de empezar!";
        if(intent.getStringExtra("_NEXT_PROGRAM_NAME_") != null)
            strMensaje = "¡" + intent.getStringExtra("_NEXT_PROGRAM_NAME_") + " está a punto de empezar!";

        Intent intentNotificationReceiver = new Intent(context,NotificationsHandlerService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every alarm notification shares one
        // PendingIntent to the same service.
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, intentNotificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext())
                        .setContentTitle("Alerta")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setContentText(strMensaje);
        builder.setAutoCancel(true);

        // A random id gives each alarm its own notification instead of replacing the previous one.
        Random r = new Random();
        int IDNext = r.nextInt();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(IDNext, builder.build());

    }
}
