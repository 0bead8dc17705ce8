/*
 * Declares one no-argument callback to update activated alarms.
 */
package com.galrevik.fm.br.interfaces;

public interface ProfileFragmentCommunicator {
    void UpdateAlarmsActivated();
}
