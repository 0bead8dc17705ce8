/*
 * Declares callbacks to show or disable a Program, update its activated alarms, report a started
 * video or streaming availability, and pause or resume the player and its animations.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface StreamingFragmentCommunicator {
    void ShowCurrentProgram(Program newCurrentProgram);

    void DisableProgram(Program backupRecentlyDeletedProgram);

    void UpdateAlarmsActivated(Program program);

    void VideoStarted();

    void setStreamingServiceAvailable(boolean serviceAvailable);

    void allowStartPlayingAnimation(boolean allow);

    void ResumePlayer();

    void PausePlayer();

    void ResumeAnimations();

    void PauseAnimations();
}
