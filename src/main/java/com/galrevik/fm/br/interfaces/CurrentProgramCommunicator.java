/*
 * Declares three callbacks, each given a Program, to update a current program and add or remove
 * its alarm.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface CurrentProgramCommunicator {
    void UpdateCurrentProgram(Program program);
    void AddAlarm(Program program);
    void RemoveAlarm(Program program);
}
