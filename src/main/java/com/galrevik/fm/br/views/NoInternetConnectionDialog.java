/*
 * Builds a stateless dialog with the no-connection message and a single OK button that only closes
 * it; there is no listener.
 */
package com.galrevik.fm.br.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galrevik.fm.br.R;

/**
 * Tells the user that the app needs an internet connection.
 */
public class NoInternetConnectionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
