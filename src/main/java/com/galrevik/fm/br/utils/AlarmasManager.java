/*
 * Keeps the user's program alarms as a JSON list under one key of a private preferences file, and
 * keeps AlarmManager in step with that list. Every change reads the whole list with
 * GetListPrograms, edits it, writes it back through store, and then schedules or cancels the
 * program's alarm. Two programs count as the same when their ids match. Each alarm's PendingIntent
 * uses the id as its request code, so one program holds at most one pending alarm.
 */
package com.galrevik.fm.br.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galrevik.fm.br.receivers.AlarmasBroadcastReceiver;
import com.galrevik.fm.businesslayer.Program;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The program alarms the user set: kept in the preferences, each scheduled with AlarmManager a few
 * minutes before its program starts, to AlarmasBroadcastReceiver. Programs are told apart by id.
 */
public class AlarmasManager {
    /**
     * Notice given before a program starts; with 5, a program at 20:00 rings at 19:55.
     */
    static final int MINUTES_BEFORE = 5;
    private static final String FILE = "CCFM_ALARMS";
    private static final String KEY = "programs";

    public static List<Program> GetListPrograms(Context context) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null);
        // A missing key and a stored JSON null both end as a new, modifiable empty list, so
        // callers can add to the result directly.
        List<Program> programs = json == null ? null
                : new Gson().<List<Program>>fromJson(json, new TypeToken<List<Program>>() { }.getType());
        return programs == null ? new ArrayList<Program>() : programs;
    }

    public static boolean isProgramAdded(Context context, Program program) {
        return indexOf(GetListPrograms(context), program) >= 0;
    }

    public static void addAlarm(Context context, Program program) {
        List<Program> programs = GetListPrograms(context);
        if (indexOf(programs, program) < 0) {
            programs.add(program);
            store(context, programs);
        }
        // Runs even when the program was already listed, so adding it again re-arms its alarm for
        // the next start.
        schedule(context, program);
    }

    public static void DeleteProgramAlarm(Context context, Program program) {
        List<Program> programs = GetListPrograms(context);
        int index = indexOf(programs, program);
        if (index >= 0) {
            programs.remove(index);
            store(context, programs);
        }
        // Cancels even when the program was not in the stored list.
        cancel(context, program);
    }

    /** Keeps exactly these alarms: those no longer listed are cancelled. */
    public static void SavePrograms(Context context, List<Program> programs) {
        // Only alarms missing from the new list are cancelled; programs in the new list are
        // neither scheduled nor re-armed here.
        for (Program stored : GetListPrograms(context)) {
            if (indexOf(programs, stored) < 0) {
                cancel(context, stored);
            }
        }
        store(context, programs);
    }

    /** The next time the program starts ("HH:mm" today, or tomorrow once passed), less the notice. */
    static long nextAlarmTime(Program program, Calendar now) {
        // Expects "HH:mm"; a value without ':' or with non-numeric parts throws.
        String[] hourMinute = program.getProgram_hour_start().split(":");
        Calendar start = (Calendar) now.clone();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
        start.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The notice is subtracted before the day check. At 20:02, a 20:00 program gives 19:55
        // today, which has already passed, so the alarm moves to 19:55 tomorrow.
        start.add(Calendar.MINUTE, -MINUTES_BEFORE);
        // An alarm time equal to now also moves to the next day.
        if (!start.after(now)) {
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return start.getTimeInMillis();
    }

    private static int indexOf(List<Program> programs, Program program) {
        for (int i = 0; i < programs.size(); i++) {
            // Matches by id alone; the first match wins.
            if (programs.get(i).getId() == program.getId()) {
                return i;
            }
        }
        return -1;
    }

    private static void store(Context context, List<Program> programs) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, new Gson().toJson(programs)).apply();
    }

    private static PendingIntent alarmIntent(Context context, Program program) {
        Intent intent = new Intent(context, AlarmasBroadcastReceiver.class)
                .putExtra("_NEXT_PROGRAM_NAME_", program.getProgram_name())
                .putExtra("_NEXT_PROGRAM_ID_", program.getId());
        // With the id as request code, each program gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, and cancel rebuilds the same intent to find
        // it.
        return PendingIntent.getBroadcast(context, program.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void schedule(Context context, Program program) {
        // A program without a start time stays in the list but gets no alarm.
        if (program.getProgram_hour_start() == null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; set fires once, for the next start
        // only.
        alarms.set(AlarmManager.RTC_WAKEUP, nextAlarmTime(program, Calendar.getInstance()), alarmIntent(context, program));
    }

    private static void cancel(Context context, Program program) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, program));
    }
}
