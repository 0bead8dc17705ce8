package com.lordatra.smi.discovery;

import android.content.Context;

/**
 * One token sync: the SDK counts as synced while its token matches the current time slot's.
 */
public final class SyncWorker extends Thread {
    private final String token;
    private final Context context;

    public SyncWorker(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    @Override
    public void run() {
        SdkState.synced = token != null && token.equals(TimeSlotToken.timeSlotHash());
    }
}
