/*
 * Declares two no-argument callbacks to refresh view values and update the background.
 */
package com.galrevik.fm.br.interfaces;

public interface HangoutsFragmentCommunicator {
    void RefreshViewValues();
    void UpdateBackground();
}
