/*
 * Connects push messages to the backend and to the device screen. start fetches the current
 * instance token and hands a new or changed one to registerToken, which saves it on the stored
 * user and queues a POST; a null or empty token is routed to unregisterToken, which queues a
 * DELETE. processNotification accepts only data whose sender is "mdm", queues a delivery pixel,
 * then opens MDMWebViewActivity directly if the app is in the foreground, or else posts a carousel
 * or plain notification. Each backend request is queued and followed by a broadcast to
 * QueueReceiver. The static notificationIsProcessing flag lets only one notification through
 * processing at a time.
 */
package br.com.quadevo.mdm.libs.android.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.Constants;
import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import br.com.quadevo.mdm.libs.android.core.Queue;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;
import br.com.quadevo.mdm.libs.android.notification.utils.MDMCarouselUtilities;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class MDMNotification {

    /**
     * Extra keys shared with MDMWebViewActivity; a notification tap carries the whole MDMData
     * under DATA_INTENT_KEY, while a foreground launch carries only the MDMWebView under
     * WEBVIEW_INTENT_KEY.
     */
    public static final String DATA_INTENT_KEY = "data_intent_key";
    public static final String WEBVIEW_INTENT_KEY = "webview_intent_key";

    /**
     * Set when processNotification accepts a message and cleared at the end of _showNotification
     * or when a pixel step fails; while it is true, isMDMNotification returns false, so messages
     * arriving meanwhile are dropped rather than waited on.
     */
    private static Boolean notificationIsProcessing = false;

    public static final String MODULE_NAME = "mdm-notification";

    private MDMNotification() {
    }

    /**
     * The permission result is not read in this callback; registerToken asks the backend again and
     * stops there if refused. The token is forwarded only when a stored user exists and its saved
     * token is null or differs, so a saved "abc" and a new "abd" re-register, while an identical
     * token does nothing.
     */
    public static void start(final Context context) {
        MDMCore.askBackendPermissionToStartService(context, new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {
                try {
                    FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                final String newToken = instanceIdResult.getToken();
                                MDMUser mdmUser = MDMCore.getUser(context);
                                // Register the first token, or a token that has changed, in HandsMDM
                                if (mdmUser != null && (mdmUser.getNotificationToken() == null ||
                                    !mdmUser.getNotificationToken().equals(newToken))) {

                                    // Register new token
                                    MDMNotification.registerToken(newToken, context);
                                }
                            }
                        });
                } catch (Exception e) {
                    // Failures while requesting the instance id are logged at INFO and not
                    // rethrown.
                    LogHandler.logException(e, MODULE_NAME, Log.INFO);
                }
            }
        });
    }

    /**
     * Lets each public action pass its own callback, which runs once the backend answers.
     */
    private static void start(final Context context, PermissionResponse permission) {
        MDMCore.askBackendPermissionToStartService(context, permission);
    }

    /**
     * The user is saved with the token before the request is queued, so the local copy holds the
     * token even if enqueueing throws. The QueueReceiver broadcast is sent even when no stored
     * user exists, but not when loading the user throws.
     */
    public static void registerToken(final String token, final  Context context) {
        final PermissionResponse permissionResponse = new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {
                if (!canRun) {
                    return;
                }
                // An empty token is treated as a sign-out and clears the stored token instead of
                // sending it.
                if (token == null || token.isEmpty()) {
                    unregisterToken(context);
                    return;
                }

                MDMUser mdmUser;
                try {
                    mdmUser = MDMCore.getUser(context);
                } catch (Exception e) {
                    return;
                }

                JSONObject content = new JSONObject();

                if (mdmUser != null) {
                    mdmUser.setNotificationToken(token);

                    Database.save(context, mdmUser, MDMUser.class);

                    try {
                        content.put("token", token);

                        // The fifth argument is Boolean.TRUE here and in unregisterToken, while
                        // the pixel requests in _saveInQueue pass false.
                        Queue.enqueue(
                            Constants.NOTIFICATION_API_TOKEN_ENDPOINT, content.toString(), "POST", new Date(),
                            Boolean.TRUE, context
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Database.save(context, mdmUser, MDMUser.class);
                }

                // send queue intent
                Intent i = new Intent(context, QueueReceiver.class);
                // The broadcast makes QueueReceiver process the queue, including the request just
                // added.
                context.getApplicationContext().sendBroadcast(i);
            }
        };

        MDMNotification.start(context, permissionResponse);
    }

    /**
     * Clears the saved token and queues a DELETE with an empty body to the same endpoint that
     * registration POSTs to, then signals QueueReceiver.
     */
    public static void unregisterToken(final Context context) {
        final PermissionResponse permissionResponse = new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {

                MDMUser mdmUser;
                try {
                    mdmUser = MDMCore.getUser(context);
                } catch (Exception e) {
                    return;
                }

                if (mdmUser != null) {
                    // The token is cleared in memory first and written by the save after the
                    // enqueue attempt, so it is cleared locally even when enqueueing fails.
                    mdmUser.setNotificationToken(null);

                    try {
                        Queue.enqueue(
                            Constants.NOTIFICATION_API_TOKEN_ENDPOINT, "", "DELETE", new Date(),
                            Boolean.TRUE, context
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Database.save(context, mdmUser, MDMUser.class);
                }

                // send queue intent
                Intent i = new Intent(context, QueueReceiver.class);
                context.getApplicationContext().sendBroadcast(i);
            }
        };

        MDMNotification.start(context, permissionResponse);
    }

    /**
     * Also returns false while another notification is processing, so during that window even an
     * "mdm" message is reported as not ours. The sender value must equal "mdm" exactly, case
     * included.
     */
    public static Boolean isMDMNotification(Map<String, String> data) {
        return !notificationIsProcessing && data != null && data.get("sender") != null && data.get("sender").equals("mdm");
    }

    public static Boolean hasData(Intent intent) {
        return intent.hasExtra(DATA_INTENT_KEY);
    }

    /**
     * Returns null when the extra is absent, so callers check hasData first.
     */
    public static MDMData extractData(Intent intent) {
        return (MDMData) intent.getSerializableExtra(DATA_INTENT_KEY);
    }

    public static Boolean hasWebView(Intent intent) {
        return intent.hasExtra(WEBVIEW_INTENT_KEY);
    }

    public static MDMWebView extractWebView(Intent intent) {
        return (MDMWebView) intent.getSerializableExtra(WEBVIEW_INTENT_KEY);
    }

    /**
     * The same checks run again inside the callback because the flag can change while the backend
     * permission request is pending.
     */
    public static void processNotification(final Map<String, String> data, final Context context) {
        PermissionResponse response = new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {
                if (!canRun || data == null || notificationIsProcessing ||
                    !isMDMNotification(data)) {
                    return;
                }
                // Set before the pixel and the display so a second message arriving meanwhile is
                // rejected by isMDMNotification.
                notificationIsProcessing = true;

                MDMData mdmData = new MDMData(data);
                // The delivery pixel is queued before anything is shown; if building it fails, the
                // flag is cleared but the notification is still shown.
                _dropDeliverPixel(mdmData, context);

                _showNotification(mdmData, context);
            }
        };

        start(context, response);
    }

    /**
     * Runs on the shared executor so callers on the main thread do not wait; a non-null id is sent
     * as itemId.
     */
    public static void processInteract(final MDMData mdmData, @Nullable final String id, final Context context) {
        MDMExecutorService.getInstance().execute(new MDMRunnable(MDMNotification.MODULE_NAME) {
            @Override
            public void run() {
                _dropInteractPixel(mdmData, id, context);
            }
        });
    }

    public static void processOpen(final MDMData mdmData, @Nullable final String id, final Context context) {
        MDMExecutorService.getInstance().execute(new MDMRunnable(MDMNotification.MODULE_NAME) {
            @Override
            public void run() {
                _dropOpenPixel(mdmData, id, context);
            }
        });
    }

    /**
     * Sends campaign, pushset and the message time formatted to whole seconds with a numeric zone
     * offset such as -0300.
     */
    private static void _dropDeliverPixel(MDMData mdmData, Context context) {
        JSONObject json = new JSONObject();
        try {
            // Locale.US keeps the digits and separators in ASCII whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            json.put("campaign", mdmData.getCampaign());
            json.put("pushset", mdmData.getPushset());
            json.put("dateTime", sdf.format(mdmData.getDateTime()));

            _saveInQueue(json.toString(), Constants.NOTIFICATION_API_DELIVER_ENDPOINT, context);
        } catch (Exception e) {
            notificationIsProcessing = false;
        }
    }

    /**
     * Same body as the delivery pixel plus an optional itemId, sent to the interaction endpoint.
     */
    private static void _dropInteractPixel(MDMData mdmData, @Nullable String id, Context context) {
        JSONObject json = new JSONObject();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            json.put("campaign", mdmData.getCampaign());
            json.put("pushset", mdmData.getPushset());
            json.put("dateTime", sdf.format(mdmData.getDateTime()));
            if (id != null) {
                json.put("itemId", id);
            }

            _saveInQueue(json.toString(), Constants.NOTIFICATION_API_INTERACT_ENDPOINT, context);
        } catch (Exception e) {
            notificationIsProcessing = false;
        }
    }

    /**
     * Same body as the interaction pixel, sent to the open endpoint; called both for foreground
     * display and for notification taps.
     */
    private static void _dropOpenPixel(MDMData mdmData, @Nullable String itemId, Context context) {

        JSONObject json = new JSONObject();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            json.put("campaign", mdmData.getCampaign());
            json.put("pushset", mdmData.getPushset());
            json.put("dateTime", sdf.format(mdmData.getDateTime()));
            if (itemId != null) {
                json.put("itemId", itemId);
            }

            _saveInQueue(json.toString(), Constants.NOTIFICATION_API_OPEN_ENDPOINT, context);
        } catch (Exception e) {
            notificationIsProcessing = false;
        }
    }

    /**
     * The enqueue itself runs later on the executor, so the QueueReceiver broadcast below can fire
     * before the request is stored; the catch covers only a failure to submit the task.
     */
    private static void _saveInQueue(final String json, final String url, final Context context){

        try {
            MDMExecutorService.getInstance().execute(new MDMRunnable(MDMNotification.MODULE_NAME) {
                @Override
                public void run() {
                    Queue.enqueue(url, json, "POST", new Date(), false, context);
                }
            });
        } catch (Exception e) {
            notificationIsProcessing = false;
            return;
        }

        // Start Queue
        Intent i = new Intent(context, QueueReceiver.class);
        context.getApplicationContext().sendBroadcast(i);
    }

    /**
     * A stored user with a non-null euid is required; otherwise processing ends without showing
     * anything. In the foreground, content opens the web view and counts as an open. Otherwise a
     * gallery with at least one item goes to the carousel builder, and every other case becomes a
     * plain notification with the title and body.
     */
    private static void _showNotification(final MDMData mdmData, final Context context) {
        MDMUser user = MDMCore.getUser(context);
        if (user == null || user.getEuid() == null) {
            notificationIsProcessing = false;
            return;
        }

        if(isInForeground(context) && mdmData.getContent() != null){
            // If application is open, show webview instead of notification; a push without
            // content is shown as a notification
            processOpen(mdmData, null, context);

            Intent intent = new Intent(context, MDMWebViewActivity.class);
            // NEW_TASK is needed because the context here need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WEBVIEW_INTENT_KEY, mdmData.getContent().getWebView());
            context.startActivity(intent);
        }else {
            // Manage carousel logic
            if(mdmData.getContent() != null &&
                mdmData.getContent().getGallery() != null &&
                mdmData.getContent().getGallery().length > 0) {

                new MDMCarouselNotification().buildCarousel(mdmData, context);
            } else {
                // The same id names the notification and is passed to getBitmap when loading the
                // large icon.
                int notificationID = MDMNotificationID.getID();
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "handsMDM")
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setAutoCancel(true)
                    .setContentTitle(mdmData.getTitle())
                    .setContentText(mdmData.getBody());

                if (mdmData.getIconLarge() != null) {
                    // A failed icon download is only logged, and the notification is shown without
                    // a large icon.
                    try {
                        Bitmap largeIcon = MDMCarouselUtilities.getBitmap(
                            context, mdmData.getIconLarge(), notificationID);
                        mBuilder.setLargeIcon(largeIcon);
                    } catch (Exception e){
                        LogHandler.logException(e, MODULE_NAME, Log.INFO);
                    }
                }

                Intent intent = new Intent(context, MDMWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(DATA_INTENT_KEY, mdmData);
                // The request code comes from the current time cast to int, so each notification
                // gets its own PendingIntent; with FLAG_UPDATE_CURRENT, a shared code would
                // overwrite the extras of earlier notifications.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager mNotifyMgr = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null) {
                    // Channels exist only from Android O; creating the "handsMDM" channel on every
                    // notification is harmless because Android keeps an existing channel's
                    // settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(
                            "handsMDM", "Hands MDM", NotificationManager.IMPORTANCE_DEFAULT);
                        mNotifyMgr.createNotificationChannel(channel);
                    }
                    mNotifyMgr.notify(notificationID, mBuilder.build());
                }
            }
        }
        // Reached after the web view, carousel and plain notification paths alike, which frees the
        // flag for the next message.
        notificationIsProcessing = false;
    }

    /**
     * True only when a process with foreground importance has a name exactly equal to the package
     * name, so extra processes with suffixed names never count.
     */
    private static Boolean isInForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if(am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if(runningProcesses == null){
                return false;
            }

            String packageName = context.getPackageName();

            for(ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if(process.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
}
