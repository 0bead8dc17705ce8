package com.lordatra.smi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.discovery.DiscoveryThread;

/**
 * Runs discovery again when the discovered settings expire (the TTL alarm) or the network changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new DiscoveryThread(context.getApplicationContext()).start();
    }
}
