/*
 * Registers itself as the tablet activity's current-program communicator when attached, then waits
 * for UpdateCurrentProgram to fill the panel. The alarm button reads and writes AlarmasManager
 * directly, updates its own icon and then tells the activity. AddAlarm and RemoveAlarm let other
 * views change the icon only when their program's ID matches the one shown. Full opacity means an
 * alarm is stored; half opacity means none.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.CurrentProgramCommunicator;
import com.galrevik.fm.br.interfaces.CurrentProgramListener;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.lazylist.ImageLoader;

/**
 * The tablet's current program panel: the program on air with its host and hours, and its alarm
 * toggle. A tap on the panel goes to the schedule (CurrentProgramListener); alarm changes made here
 * go to the activity as OnAlarmActivattion notices from the live side.
 */
public class CurrentProgramFragment extends Fragment implements CurrentProgramCommunicator {
    /**
     * Null until the first UpdateCurrentProgram; the alarm toggle does nothing until then.
     */
    private Program program;
    private View view;
    private ImageView imgAlarm;
    private ImageLoader imageLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the tablet screen gets this fragment as its communicator; other hosts are not given
        // it.
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).currentProgramCommunicator = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current_program, container, false);
        imgAlarm = (ImageView) view.findViewById(R.id.imgCurrentProgramAlarm);
        imageLoader = new ImageLoader(getActivity());
        // The host must implement CurrentProgramListener, or a tap on the panel throws
        // ClassCastException.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CurrentProgramListener) getActivity()).onProgramClick();
            }
        });
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleAlarm();
            }
        });
        return view;
    }

    private void ToggleAlarm() {
        if (program == null) {
            return;
        }
        // The host must implement OnAlarmActivattion. Storage changes first, then the icon, then
        // the notice, so views that read AlarmasManager on the notice already see the new state.
        OnAlarmActivattion listener = (OnAlarmActivattion) getActivity();
        if (AlarmasManager.isProgramAdded(getActivity(), program)) {
            AlarmasManager.DeleteProgramAlarm(getActivity(), program);
            // The icon is set through RemoveAlarm and AddAlarm, whose ID check passes because this
            // is the program shown.
            RemoveAlarm(program);
            listener.NotifyAlarmDisableFromStreaming(program);
        } else {
            AlarmasManager.addAlarm(getActivity(), program);
            AddAlarm(program);
            listener.NotifyAlarmActivationFromStreaming(program);
        }
    }

    @Override
    public void UpdateCurrentProgram(Program program) {
        // Uses view and imageLoader, so it must come after onCreateView.
        this.program = program;
        ((TextView) view.findViewById(R.id.txvCurrentProgramName)).setText(program.getProgram_name());
        ((TextView) view.findViewById(R.id.txvCurrentProgramHost)).setText(program.getHost_name());
        ((TextView) view.findViewById(R.id.txvCurrentProgramHours)).setText(program.getProgram_days() + " "
                + program.getProgram_hour_start() + " - " + program.getProgram_hour_end());
        imageLoader.DisplayImage(program.getProgram_picture_medium(), (ImageView) view.findViewById(R.id.civCurrentProgramHost));
        // Opacity follows the stored alarm: a saved alarm gives 1.0, none gives 0.5.
        imgAlarm.setAlpha(AlarmasManager.isProgramAdded(getActivity(), program) ? 1.0f : 0.5f);
    }

    /** The current program's alarm was set elsewhere. */
    @Override
    public void AddAlarm(Program program) {
        // Programs are compared by ID, so a different Program object for the same program still
        // matches.
        if (this.program != null && this.program.getId() == program.getId()) {
            imgAlarm.setAlpha(1.0f);
        }
    }

    /** The current program's alarm was removed elsewhere. */
    @Override
    public void RemoveAlarm(Program program) {
        if (this.program != null && program != null && this.program.getId() == program.getId()) {
            imgAlarm.setAlpha(0.5f);
        }
    }
}
