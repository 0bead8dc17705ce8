/*
 * Builds an alert dialog for the program given by SetParameters. The title is the program's name,
 * and the question includes its name and start time. OK calls the listener's onAccept and Cancel
 * calls onCancel; with no listener, both buttons just close the dialog. SetParameters must run
 * before the dialog is created, because onCreateDialog reads the program directly.
 */
package com.galrevik.fm.br.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.galrevik.fm.br.R;
import com.galrevik.fm.businesslayer.Program;

import java.io.File;

/**
 * Asks whether to set an alarm for a program, with its host's picture when there is one.
 */
public class AlarmDialog extends DialogFragment {

    public interface AlarmDialogListener {
        void onAccept();

        void onCancel();
    }

    private Program program;
    private File hostPicture;
    /**
     * Holds one listener only; addAlarmDialogListener replaces any earlier one.
     */
    private AlarmDialogListener listener;

    public void SetParameters(Program program, File hostPicture) {
        this.program = program;
        this.hostPicture = hostPicture;
    }

    public void addAlarmDialogListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The program's name and start time fill the alarma_pregunta format arguments, in that
        // order.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(program.getProgram_name())
                .setMessage(getString(R.string.alarma_pregunta, program.getProgram_name(), program.getProgram_hour_start()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAccept();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        // An icon is set only when a picture file was given and exists on disk; otherwise the
        // dialog has none.
        if (hostPicture != null && hostPicture.exists()) {
            builder.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(hostPicture.getAbsolutePath())));
        }
        return builder.create();
    }
}
