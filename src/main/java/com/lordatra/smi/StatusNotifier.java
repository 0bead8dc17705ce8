package com.lordatra.smi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The SDK's status notification: its style and content are set once, the icon when it has loaded,
 * and each display shows the latest status text for the latest result.
 */
public final class StatusNotifier {
    static final String CHANNEL = "smi_status";
    static final int NOTIFICATION_ID = 0x5d1;

    public static boolean iconReady = false;

    private static StatusNotifier current;
    private static int[] style = new int[9];
    private static String content;
    private static SmiResult result;

    private final Context context;
    private Bitmap icon;

    public StatusNotifier(Context context) {
        this.context = context.getApplicationContext();
        current = this;
    }

    /**
     * @param smallIcon    drawable of the status bar icon
     * @param color        accent colour
     * @param priority     NotificationCompat priority
     * @param visibility   NotificationCompat visibility
     * @param ongoing      1 to keep it until the session ends
     * @param autoCancel   1 to remove it when tapped
     * @param onlyOnce     1 to alert only the first time
     * @param showWhen     1 to show the time
     * @param importance   importance of its channel
     */
    public static void setStyle(Integer smallIcon, Integer color, Integer priority, Integer visibility, Integer ongoing,
                                Integer autoCancel, Integer onlyOnce, Integer showWhen, Integer importance) {
        style = new int[]{smallIcon, color, priority, visibility, ongoing, autoCancel, onlyOnce, showWhen, importance};
    }

    public static void setContent(String title) {
        content = title;
    }

    public static void setResult(SmiResult smiResult) {
        result = smiResult;
    }

    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
    }

    public static void display(String statusText) {
        if (current == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) current.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Status", style[8]));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(current.context, CHANNEL)
                .setSmallIcon(style[0])
                .setColor(style[1])
                .setPriority(style[2])
                .setVisibility(style[3])
                .setOngoing(style[4] == 1 && result != null && result.getSdState() == SdState.AVAILABLE)
                .setAutoCancel(style[5] == 1)
                .setOnlyAlertOnce(style[6] == 1)
                .setShowWhen(style[7] == 1)
                .setContentTitle(content)
                .setContentText(statusText);
        if (iconReady && current.icon != null) {
            builder.setLargeIcon(current.icon);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Removes the status notification. */
    public static void cancel() {
        if (current != null) {
            ((NotificationManager) current.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
