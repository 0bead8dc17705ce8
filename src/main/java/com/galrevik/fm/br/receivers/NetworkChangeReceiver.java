/*
 * Turns each connectivity broadcast into a callback. onReceive asks NetworkUtil for the connection
 * type, then calls networkAvailable or networkUnavailable on every listener in the order the
 * listeners were added. A listener added twice is called twice.
 */
package com.galrevik.fm.br.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrevik.fm.br.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners, on each connectivity broadcast, whether a connection is available.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Wi-Fi and mobile both count as connected. The status is read once per broadcast, so
        // every listener gets the same answer.
        boolean connected = NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED;
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
