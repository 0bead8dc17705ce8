/*
 * Shows a one-button dialog with the alarma_eliminada text and the program's name. SetParameters
 * must supply the program before the dialog is created, since onCreateDialog reads it directly.
 */
package com.galrevik.fm.br.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galrevik.fm.br.R;
import com.galrevik.fm.businesslayer.Program;

/**
 * Tells the user that a program's alarm was removed.
 */
public class AlertaEliminadaDialog extends DialogFragment {
    private Program program;

    public void SetParameters(Program program) {
        this.program = program;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.alarma_eliminada, program.getProgram_name()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
