package br.com.quadevo.mdm.libs.android.core.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMConfig;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.core.Queue;
import br.com.quadevo.mdm.libs.android.core.http.HttpRequest;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueue;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueueData;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Responsible for processing the queued data when a broadcast is received
 */
public class QueueReceiver extends BroadcastReceiver {
    /**
     * Static guard shared by all instances so only one processing pass runs. It is reset at the
     * end of each pass, including when an exception is thrown.
     */
    private static Boolean sendingData = false;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // start the queue process
        if (MDMCore.isInDebugMode()) {
            Log.i("HANDS/QUEUE", "Start processing queue");
        }
        // A broadcast that arrives while a pass is running is dropped, not queued.
        if (!sendingData) {
            sendingData = true;
            processQueue();
        }
    }

    private Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Processa os dados da fila.
     * Envia os dados de prioridade alta de imediato; os demais quando houver wi-fi
     * ou depois de x horas.
     */
    private void processQueue() {
        MDMExecutorService.getInstance().execute(new MDMRunnable("mdm-core") {
            @Override
            public void run() {
                try {
                    MDMUser user = MDMCore.getUser(getApplicationContext());
                    // With no user, nothing is sent and no alarm is set, so only a later broadcast
                    // starts processing again.
                    if (user == null) {
                        Log.e("HANDS/QueueService", "User does not exists. Cannot process queue without user. Ignoring now.");
                    } else {
                        Date nextProcessDate = null;
                        List<MDMQueueData> listProcessedItemQueue = new ArrayList<MDMQueueData>();
                        MDMQueue queue = Queue.getQueue(getApplicationContext());
                        if (queue != null) {
                            // checa se tem wi-fi conectado
                            boolean isWifiConnected = isWifiConnected(getApplicationContext());
                            for (MDMQueueData dataQueue : queue.getData()) {
                                // Non-priority items are sent right away only when Wi-Fi is
                                // connected.
                                boolean sendItem = isWifiConnected;
                                // mais x minutos, conforme configuracao
                                Calendar futureProcessDate = Calendar.getInstance();
                                // Default next date is now plus the retry minutes; priority items
                                // keep it as their retry time.
                                futureProcessDate.add(Calendar.MINUTE, MDMConfig.getMinutesBeforeRetryQueue(getApplicationContext()));
                                if (dataQueue.isPriority()) {
                                    sendItem = true;
                                } else {
                                    // caso nao exista wi-fi, prevalece o minimo de horas definido na configuracao
                                    futureProcessDate.setTime(dataQueue.getDate());
                                    futureProcessDate.add(
                                            Calendar.HOUR_OF_DAY,
                                            MDMConfig.getHoursBeforeSendQueueNonWifi(getApplicationContext())
                                    );
                                }
                                // An item is due when its computed date is now or already past.
                                if (!sendItem && (futureProcessDate.getTime().compareTo(new Date()) <= 0)) {
                                    // item está para ser processado, seguindo regra de +x horas
                                    sendItem = true;
                                }
                                // envia o dado
                                if (sendItem) {
                                    if (sendData(dataQueue)) {
                                        // dados processados - envio foi sucesso
                                        listProcessedItemQueue.add(dataQueue);
                                    } else {
                                        // sending failed
                                        if (dataQueue.isPriority()) {
                                            // dados de prioridade alta - aborta a iteracao
                                            nextProcessDate = futureProcessDate.getTime();
                                            // A failed priority send stops the loop and retries
                                            // after the configured minutes. A failed non-priority
                                            // item stays queued and does not set the next date.
                                            break;
                                        }
                                    }
                                } else if (nextProcessDate == null) {
                                    // sets next process date according to first item in queue
                                    nextProcessDate = futureProcessDate.getTime();
                                }
                            }
                        } else {
                            if (MDMCore.isInDebugMode()) {
                                Log.i("HANDS/QueueService", "There's no data to process.");
                            }
                        }
                        boolean reprocessQueue = false;
                        // refresh queue - as items vao chegando em paralelo
                        // o processo de refresh eh feito depois de processar cada item
                        // da fila
                        MDMQueue refreshedQueue = new MDMQueue();
                        // The queue is read again because items may be added while sending. The
                        // rebuilt queue keeps those new items and drops only the ids sent in this
                        // pass.
                        queue = Queue.getQueue(getApplicationContext());
                        // monta um novo objeto de queue para refresh,
                        // pois eh possivel que outro processo tenha
                        // adicionado dados na fila postergando o envio dos dados atuais
                        for (MDMQueueData itemQueue : queue.getData()) {
                            // avalia para prevalecer gravacao dos dados que foram enviados, evitando duplicidade
                            boolean found = false;
                            for (MDMQueueData itemListProcessed : listProcessedItemQueue) {
                                // Items are matched by id.
                                if (itemListProcessed.getId().equals(itemQueue.getId())) {
                                    found = true;
                                    // como o item ja foi processado, nao vai para a fila novamente
                                    reprocessQueue = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // inclui na fila somente os dados que nao foram processados
                                refreshedQueue.addData(itemQueue);
                            }
                        }
                        // atualiza a fila (refresh) - exclui os dados que ja foram postados
                        Queue.refreshQueue(refreshedQueue, getApplicationContext());
                        if (reprocessQueue) {
                            // The new pass computes its own next date, so nextProcessDate is not
                            // used here.
                            processQueue(); // chama novamente o processamento
                        } else if (nextProcessDate != null) {
                            // schedule next call
                            scheduleBroadcastCall(nextProcessDate);
                        }
                    }
                    // stop the queue process
                    if (MDMCore.isInDebugMode()) {
                        Log.i("HANDS/QUEUE", "Stopping queue processing");
                    }
                    sendingData = false;
                } catch (Exception e) {
                    // The flag is also reset on failure; otherwise later broadcasts would never
                    // start a pass again.
                    sendingData = false;
                    LogHandler.logException(e, "mdm-core", Log.INFO);
                }
            }
        });
    }

    /**
     * Send the data
     *
     * @return indicates if data has been sent
     */
    private boolean sendData(MDMQueueData data) {
        // Any non-null response counts as sent, whatever its content.
        String response = HttpRequest.send(data.getJson(), data.getUrl(), data.getMethod(), getApplicationContext());
        if ((response != null) && (MDMCore.isInDebugMode())) {
            Log.i("HANDS/send", "Request successfully sent");
        }
        return (response != null);
    }

    /**
     * Agenda a proxima chamada do broadcast para processar
     */
    private void scheduleBroadcastCall(Date scheduledDate) {
        try {
            Calendar updateCal = Calendar.getInstance();
            updateCal.setTime(scheduledDate);
            Intent updateQueueIntent = new Intent(getApplicationContext(), QueueReceiver.class);
            // The request code is the trigger time cast to int, so alarms for different times do
            // not replace each other.
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(getApplicationContext(), (int) updateCal.getTimeInMillis(), updateQueueIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, updateCal.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            LogHandler.logException(e, "mdm-core", Log.INFO);
        }
    }

    /**
     * Check if WiFi is connected.
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // Returns false when no connectivity service or no Wi-Fi network info is available;
        // otherwise it uses the TYPE_WIFI network info.
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnected = mWifi != null && mWifi.isConnected();
        }
        return isConnected;
    }
}
