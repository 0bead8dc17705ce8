/*
 * Declares five callbacks, each given a Program, that report an alarm being activated or disabled
 * from streaming or day-parting, or disabled from a profile.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface OnAlarmActivattion {
    void NotifyAlarmActivationFromStreaming(Program program);
    void NotifyAlarmDisableFromStreaming(Program program);
    void NotifyAlarmActivationFromDayParting(Program program);
    void NotifyAlarmDisableFromDayParting(Program program);
    void NotifyAlarmDisableFromProfile(Program program);
}
