/*
 * Declares callbacks to update activated or added alarms for a Program, refresh views and load the
 * current day's programs.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface ProgramsFragmentCommunicator {
    void UpdateAlarmsActivated(Program program);
    void UpdateAlarmsAdded(Program program);
    void RefreshViewsValues();
    void LoadProgramsCurrentDay();
}
