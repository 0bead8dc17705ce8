/* Stand-in for the aacdecoder player's callback (see MultiPlayer). */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

/**
 * MultiPlayer here never calls playerMetadata or playerAudioTrackCreated.
 */
public interface PlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
