/*
 * Shows a rate-the-app prompt whose three buttons each write to PreferencesManager and then
 * dismiss. The write button stores the rate flag and tries to open the store page, first through
 * the market scheme and then through the https page, using MyStartActivity to test each attempt.
 * The reminder button sets the launch count and first-launch date back to 0. The no-thanks button
 * only stores the rate flag. onCreateDialog gives the dialog window a custom animation style.
 */
package com.galrevik.fm.br.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.utils.PreferencesManager;

public class RateDialog extends DialogFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        View v = inflater.inflate(R.layout.rate_alert, container, false);

        //Quitamos el titulo al dialogfragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Boton Aceptar en el Dialog
        Button btnAceptDialog = (Button) v.findViewById(R.id.btnWriteDialog);

        btnAceptDialog.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The flag is saved before any launch is tried, so it is set even when no store
                // can be opened.
                PreferencesManager.getInstance().setRateApp(getActivity(), true);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galrevik.fm.br.fm_br"));
                // The market scheme comes first; MyStartActivity turns ActivityNotFoundException
                // into false, so the https URL is the fallback and the toast shows only when both
                // fail.
                if (MyStartActivity(intent) == false)
                {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galrevik.fm.br.fm_br"));
                    if (MyStartActivity(intent) == false)
                    {
                        Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every path, including after the toast.
                dismiss();
            }
        });

        Button btnReminderDialog = (Button) v.findViewById(R.id.btnReminderDialog);

        // Leaves the rate flag alone and only zeroes the two stored values below.
        btnReminderDialog.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //reset launchCount to 0
                PreferencesManager.getInstance().setLaunchCount(getActivity(), 0L);
                //reset dateFirstLaunch to 0
                PreferencesManager.getInstance().setDateFirstLaunch(getActivity(), 0L);

                dismiss();
            }
        });

        Button btnCancelDialog = (Button) v.findViewById(R.id.btnNothanksDialog);

        btnCancelDialog.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Same flag as the write button, but no store is opened.
                PreferencesManager.getInstance().setRateApp(getActivity(), true);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Keeps the default dialog and only changes its window animation style.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns false only for ActivityNotFoundException; any other exception from startActivity
     * goes up to the click handler.
     */
    private boolean MyStartActivity(Intent aIntent)
    {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }
}
