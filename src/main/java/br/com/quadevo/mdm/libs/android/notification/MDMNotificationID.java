package br.com.quadevo.mdm.libs.android.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a distinct id for each notification the library posts.
 */
public final class MDMNotificationID {

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000));

    private MDMNotificationID() {
    }

    public static int getID() {
        return NEXT.incrementAndGet();
    }
}
