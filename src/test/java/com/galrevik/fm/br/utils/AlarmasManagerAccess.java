package com.galrevik.fm.br.utils;

import com.galrevik.fm.businesslayer.Program;

import java.util.Calendar;

/** Reaches AlarmasManager's alarm time rule from the screens' tests. */
public final class AlarmasManagerAccess {
    public static long nextAlarmTime(Program program, Calendar now) {
        return AlarmasManager.nextAlarmTime(program, now);
    }
}
