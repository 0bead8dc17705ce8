package com.galrevik.fm.br.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user whether the radio is free of data charges on the current mobile network.
 */
public class DialogsSponsor {

    public static void showSponsoredDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("A CCFM não consome seu plano de dados nesta rede.")
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showNoSponsoredDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Nesta rede, ouvir a CCFM consome seu plano de dados.")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
