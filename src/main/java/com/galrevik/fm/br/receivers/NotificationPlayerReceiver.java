/*
 * Handles the notification-button broadcasts whose actions are defined in StreamingService,
 * forwarding them to the running service through its static instance and mirroring play or pause
 * in CCFMApplication's Flurry session calls. When no instance exists, a broadcast has no effect.
 */
package com.galrevik.fm.br.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.services.StreamingService;

public class NotificationPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(StreamingService.PLAY)) {

            if (StreamingService.getInstance() != null) {

                // PLAY and PAUSE both call the same toggle, so the resulting state follows the
                // service's isPlaying flag, not the action that was received.
                StreamingService.getInstance().PauseOrPlayStreaming();
                CCFMApplication.startFlurrySessionOnBackground();
                // The instance is read again after the toggle, and false is passed if it is no
                // longer available.
                CCFMApplication.resumeFlurrySession(StreamingService.getInstance() != null ? StreamingService.getInstance().isPlaying() : false);

            }

        } else if (intent.getAction().equals(StreamingService.PAUSE)) {

            if (StreamingService.getInstance() != null) {

                StreamingService.getInstance().PauseOrPlayStreaming();
                CCFMApplication.pauseFlurrySessionOnBackground();
                CCFMApplication.pauseFlurrySession(null, false);

            }

        } else if (intent.getAction().equals(StreamingService.ADD_ALARM)) {

        } else if (intent.getAction().equals(StreamingService.CLOSE_NOTIFICATION)) {

            if (StreamingService.getInstance() != null) {

                // StopStreaming also removes the notification and ends the service.
                StreamingService.getInstance().StopStreaming();

            }

        }

    }
}
