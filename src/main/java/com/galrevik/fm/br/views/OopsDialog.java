package com.galrevik.fm.br.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galrevik.fm.br.R;

/**
 * Tells the user that something went wrong (the radio could not be set up).
 */
public class OopsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.oops)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
