/*
 * Stand-in for the aacdecoder's MultiPlayer (the audio decoder and output: a device). It opens the
 * stream URL on its own thread and reads it, telling the callback when it started, how full its
 * buffer is, and when it stopped or failed; it decodes nothing and plays no sound.
 */
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;

public class MultiPlayer {
    private static final int BUFFER_MS = 1500;

    private final PlayerCallback callback;
    private volatile Thread playing;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        stop();
        final Thread thread = new Thread("multiplayer") {
            @Override
            public void run() {
                long bytes = 0;
                try (InputStream in = new URL(url).openStream()) {
                    callback.playerStarted();
                    byte[] buffer = new byte[4096];
                    for (int n; playing == this && (n = in.read(buffer)) != -1; ) {
                        bytes += n;
                        callback.playerPCMFeedBuffer(true, BUFFER_MS, BUFFER_MS);
                    }
                    callback.playerStopped((int) Math.min(Integer.MAX_VALUE, bytes));
                } catch (Throwable t) {
                    if (playing == this) {
                        callback.playerException(t);
                    }
                }
            }
        };
        playing = thread;
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        Thread thread = playing;
        playing = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
