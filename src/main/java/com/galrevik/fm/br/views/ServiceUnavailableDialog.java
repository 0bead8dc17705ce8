package com.galrevik.fm.br.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galrevik.fm.br.R;

/**
 * Tells the user that the radio service is unavailable for now.
 */
public class ServiceUnavailableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.servicio_no_disponible)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
