/*
 * Shows today's schedule and lets the user turn a program's alarm on or off. onCreateView builds
 * the list and calls LoadProgramsCurrentDay. That method fetches the day parting for the current
 * country, copies today's programs into the shared programs list, reports the program on air and
 * redraws. ProgramsAdapter reads that list and AlarmasManager on each bind, so RefreshViewsValues
 * only has to notify it after an alarm change. The tablet and phone streaming activities hold this
 * fragment as their ProgramsFragmentCommunicator to trigger reloads and refreshes.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.interfaces.OnDayPartingListener;
import com.galrevik.fm.br.interfaces.ProgramsFragmentCommunicator;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Day;
import com.galrevik.fm.businesslayer.DayParting;
import com.galrevik.fm.businesslayer.Program;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The schedule page: today's programs from the server's day parting, each with its alarm toggle.
 * The program on air is reported to the activity (OnDayPartingListener), and alarm changes made
 * here go to it as OnAlarmActivattion day-parting notices.
 */
public class ProgramsFragment extends Fragment implements ProgramsFragmentCommunicator {
    /**
     * Owned here and read by ProgramsAdapter. Each successful load replaces its contents in place,
     * so the adapter keeps the same list object.
     */
    private final List<Program> programs = new ArrayList<Program>();
    private TextView txvTitle;
    private ProgramsAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with whichever streaming activity hosts it, so that activity can push alarm
        // and language changes; any other host gets nothing.
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).programsFragmentCommunicator = this;
        } else if (activity instanceof StreamingActivity) {
            ((StreamingActivity) activity).programsFragmentCommunicator = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programs, container, false);
        txvTitle = (TextView) view.findViewById(R.id.txvProgramsTitle);
        adapter = new ProgramsAdapter(inflater);
        ((ListView) view.findViewById(R.id.lsvPrograms)).setAdapter(adapter);
        LoadProgramsCurrentDay();
        return view;
    }

    /** The program on air: today's (day 1 = Sunday) whose "HH:mm" start..end holds the time. */
    public static Program currentProgram(DayParting dayParting, Calendar now) {
        // Times are compared as text, which orders correctly only when both sides are zero-padded
        // "HH:mm". At 14:05 a 14:00-15:00 program matches, since "14:00" <= "14:05" < "15:00". The
        // end is exclusive, so at 15:00 a program starting at 15:00 matches instead.
        String time = String.format(Locale.ROOT, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // The first match is returned, and programs missing a start or end are skipped; null means
        // nothing is on air.
        for (Program program : programsOf(dayParting, now)) {
            String start = program.getProgram_hour_start();
            String end = program.getProgram_hour_end();
            if (start != null && end != null && time.compareTo(start) >= 0 && time.compareTo(end) < 0) {
                return program;
            }
        }
        return null;
    }

    private static List<Program> programsOf(DayParting dayParting, Calendar now) {
        for (Day day : dayParting.getDays()) {
            if (day.getDay() == now.get(Calendar.DAY_OF_WEEK)) {
                // The first day whose number equals today's is used; with no match the result is
                // an empty list.
                return day.getPrograms();
            }
        }
        return new ArrayList<Program>();
    }

    @Override
    public void LoadProgramsCurrentDay() {
        CCFMServices.GetDayParting(CCFMApplication.getCurrentCountry(), new CCFMServices.IDayPartingResult() {
            @Override
            public void Success(DayParting dayParting) {
                // Today's list and the current program both come from this one Calendar reading,
                // so they agree even near midnight.
                Calendar now = Calendar.getInstance();
                programs.clear();
                programs.addAll(programsOf(dayParting, now));
                Program current = currentProgram(dayParting, now);
                // Reported only when something is on air and the host implements
                // OnDayPartingListener.
                if (current != null && getActivity() instanceof OnDayPartingListener) {
                    ((OnDayPartingListener) getActivity()).OnFindCurrentProgram(current);
                }
                RefreshViewsValues();
            }

            // A failure leaves the list shown before.
            @Override
            public void Failed(String error) {
            }
        });
    }

    @Override
    public void UpdateAlarmsActivated(Program program) {
        RefreshViewsValues();
    }

    @Override
    public void UpdateAlarmsAdded(Program program) {
        RefreshViewsValues();
    }

    /** Texts in the current language and each program's alarm as stored. */
    @Override
    public void RefreshViewsValues() {
        // Does nothing before onCreateView or after the fragment is detached, since getString
        // needs an attached fragment. Setting the title again picks up a language switch.
        if (txvTitle != null && isAdded()) {
            txvTitle.setText(getString(R.string.parrilla_de_programacion));
            // Notifying rebinds every row, which reads each alarm from AlarmasManager again.
            adapter.notifyDataSetChanged();
        }
    }

    private void ToggleAlarm(Program program) {
        Activity activity = getActivity();
        OnAlarmActivattion listener = activity instanceof OnAlarmActivattion ? (OnAlarmActivattion) activity : null;
        // The stored state decides the direction: a stored alarm is deleted, otherwise one is
        // added. Either change is reported to the activity when it implements OnAlarmActivattion.
        if (AlarmasManager.isProgramAdded(activity, program)) {
            AlarmasManager.DeleteProgramAlarm(activity, program);
            if (listener != null) {
                listener.NotifyAlarmDisableFromDayParting(program);
            }
        } else {
            AlarmasManager.addAlarm(activity, program);
            if (listener != null) {
                listener.NotifyAlarmActivationFromDayParting(program);
            }
        }
        RefreshViewsValues();
    }

    private class ProgramsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ProgramsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return programs.size();
        }

        @Override
        public Object getItem(int position) {
            return programs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return programs.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_program_item, parent, false);
            final Program program = programs.get(position);
            ((TextView) row.findViewById(R.id.txvProgramHour)).setText(program.getProgram_hour_start() + " - " + program.getProgram_hour_end());
            ((TextView) row.findViewById(R.id.txvProgramName)).setText(program.getProgram_name());
            ((TextView) row.findViewById(R.id.txvProgramHost)).setText(program.getHost_name());
            ImageView alarm = (ImageView) row.findViewById(R.id.imgProgramAlarm);
            // Full opacity marks a program whose alarm is stored; half opacity marks one without.
            alarm.setAlpha(AlarmasManager.isProgramAdded(parent.getContext(), program) ? 1.0f : 0.5f);
            // Set again on every bind, so a recycled row toggles the program it now shows.
            alarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleAlarm(program);
                }
            });
            return row;
        }
    }
}
