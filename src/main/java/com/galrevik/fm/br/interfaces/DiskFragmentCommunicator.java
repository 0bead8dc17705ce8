/*
 * Declares operations for loading views per Country, reading the now-playing TrackContent,
 * flagging streaming availability, and pausing, resuming, resetting or stopping playback.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.TrackContent;

public interface DiskFragmentCommunicator {
    void LoadViews(Country country);

    void VideoStarted();

    TrackContent getNowPlayingContent();

    void setStreamingServiceAvailable(boolean serviceAvailable);

    boolean MediaPlayerIsPlaying();

    void PausePlayer();

    void allowStartPlayingAnimation(boolean allow);

    void ResetStreaming();

    void StopStreaming();

    void ResumePlayer();
}
