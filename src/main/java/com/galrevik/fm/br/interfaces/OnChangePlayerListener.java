/*
 * Declares two no-argument callbacks reporting that the player was paused or resumed.
 */
package com.galrevik.fm.br.interfaces;

public interface OnChangePlayerListener {
    void NotifyPausePlayer();

    void NotifyResumePlayer();
}
