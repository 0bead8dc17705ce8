/*
 * Lets the user pick a profile background, switch between Portuguese and Spanish, and see or
 * delete the stored alarms. onCreateView fills the alarm list from AlarmasManager and starts
 * GetSkins, which adds one thumbnail per skin after a built-in one. Tapping a thumbnail either
 * clears the background or goes through SelectSkin, which uses the cached file or downloads it
 * through skinTarget. Both paths end in SetBackground, which stores the path and notifies the
 * activity. The tablet activity holds this fragment as its ProfileFragmentCommunicator so it can
 * ask for the alarm list to be rebuilt.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.OnAlarmActivattion;
import com.galrevik.fm.br.interfaces.OnChangeBackgroundListener;
import com.galrevik.fm.br.interfaces.ProfileFragmentCommunicator;
import com.galrevik.fm.br.utils.AlarmasManager;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.lazylist.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * The tablet's profile page, as the phone's profile screen: the skins of the server's count.txt
 * (downloaded once into the same cache, the choice kept in PROFILE_SETTINGS and told to the
 * activity), the pt/es language switch, and the active alarms with delete.
 */
public class PerfilFragment extends Fragment implements ProfileFragmentCommunicator {
    /**
     * The inflated page. It is null until onCreateView, and UpdateAlarmsActivated checks it so
     * that an earlier call from the activity does nothing.
     */
    private View view;
    private ArrayAdapter<Program> alarms;
    /**
     * Target path of the skin being downloaded. SelectSkin sets it just before the load starts,
     * and skinTarget reads it when the bitmap arrives.
     */
    private String skinFile;

    public static PerfilFragment newInstance() {
        return new PerfilFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers only with the tablet activity, so that activity can call UpdateAlarmsActivated
        // when alarms change elsewhere; under any other activity nothing is registered.
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).profileFragmentCommunicator = this;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_perfil, container, false);
        final Button language = (Button) view.findViewById(R.id.btnPrfLanguage);
        language.setText(CCFMApplication.getCurrentLanguage().toUpperCase());
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchLanguage();
            }
        });
        // Resource 0 is never inflated by the adapter, because getView is overridden and inflates
        // layout_alarm_profile itself, reusing convertView when the list offers one.
        alarms = new ArrayAdapter<Program>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_alarm_profile, parent, false);
                final Program program = getItem(position);
                ((TextView) row.findViewById(R.id.txvPrfProgramName)).setText(program.getProgram_name());
                ((TextView) row.findViewById(R.id.txvPrfHostName)).setText(program.getHost_name());
                ((TextView) row.findViewById(R.id.txvPrfDays)).setText(program.getProgram_days());
                ((TextView) row.findViewById(R.id.txvPrfHour)).setText(program.getProgram_hour_start() + " - " + program.getProgram_hour_end());
                // Set on every bind, so a recycled row deletes the program it now shows, not the
                // one it was first built for.
                row.findViewById(R.id.layoutPrfDeleteContainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteAlarm(program);
                    }
                });
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lsvPrfTabletAlarms)).setAdapter(alarms);
        UpdateAlarmsActivated();
        new GetSkins().execute();
        return view;
    }

    @Override
    public void UpdateAlarmsActivated() {
        if (view == null) {
            return;
        }
        // Cleared and refilled from AlarmasManager rather than patched, so the rows match what is
        // stored; the no-alarms text shows only when the list ends up empty.
        alarms.clear();
        alarms.addAll(AlarmasManager.GetListPrograms(getActivity()));
        view.findViewById(R.id.txvPrfNoAlarms).setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void DeleteAlarm(Program program) {
        // Storage is updated first, then the activity and the profile observable are told, and the
        // list is rebuilt from storage last, so the deleted row is gone.
        AlarmasManager.DeleteProgramAlarm(getActivity(), program);
        ((OnAlarmActivattion) getActivity()).NotifyAlarmDisableFromProfile(program);
        CCFMApplication.getProfileConfigurationObservable().deleteProgramAlarm(program);
        UpdateAlarmsActivated();
    }

    /** pt-BR and es-MX in turn, applied in place. */
    private void SwitchLanguage() {
        // Only "es", in any case, switches to Portuguese; any other current value, including "pt",
        // switches to Spanish.
        boolean toPortuguese = CCFMApplication.getCurrentLanguage().equalsIgnoreCase("es");
        CCFMApplication.setCurrentLanguage(toPortuguese ? "pt" : "es");
        CCFMApplication.setCurrentCountryLanguage(toPortuguese ? "BR" : "MX");
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = toPortuguese ? new Locale("pt", "BR") : new Locale("es", "MX");
        // Updating the resources' configuration makes the getString calls below return the new
        // language. The views already on screen do not reload, so their texts are set again by
        // hand.
        getResources().updateConfiguration(config, null);
        ((Button) view.findViewById(R.id.btnPrfLanguage)).setText(toPortuguese ? "PT" : "ES");
        ((TextView) view.findViewById(R.id.txvPrfSkinTitle)).setText(getString(R.string.cambia_el_skin_de_tu_perfil));
        ((TextView) view.findViewById(R.id.txvPrfAlarmsTitle)).setText(getString(R.string.alertas_activas));
        ((TextView) view.findViewById(R.id.txvPrfNoAlarms)).setText(getString(R.string.actualmente_no_tienes_alertas_activas));
        CCFMApplication.getProfileConfigurationObservable().changeLanguage();
    }

    /** An empty path is the built-in background. */
    private void SetBackground(String path) {
        // commit() writes synchronously, so the new path is stored before the activity is
        // notified.
        getActivity().getSharedPreferences("PROFILE_SETTINGS", Context.MODE_PRIVATE).edit().putString("BACKGROUND_LOCATION", path).commit();
        ((OnChangeBackgroundListener) getActivity()).NotifyChangeBackground();
    }

    /** The cached skin at once, or else downloaded into the cache first. */
    private void SelectSkin(String name) {
        // One cache file per skin name: skin "red" maps to .ccfm/skin_red.jpg.nomedia under
        // external storage. A skin already saved there is reused without a download.
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.ccfm/skin_" + name + ".jpg.nomedia");
        if (file.exists()) {
            SetBackground(file.getAbsolutePath());
            return;
        }
        skinFile = file.getAbsolutePath();
        // The server serves the skin as PNG; skinTarget saves it as JPEG into skinFile.
        Picasso.with(getActivity()).load(CCFMApplication.getServerHost() + "/skins/" + name + ".png").into(skinTarget);
    }

    // held in a field: Picasso keeps only a weak reference to its target
    private final Target skinTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            File file = new File(skinFile);
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // Saved as JPEG at quality 75 whatever the server's format. The background is set
                // only after the stream is closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.close();
                SetBackground(file.getAbsolutePath());
            } catch (Exception e) {
                // A failed write falls back to the built-in background.
                SetBackground("");
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /** The last line of count.txt; its second field lists the skins ("count=2&skins=red,blue"). */
    private class GetSkins extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays empty if the request fails before any line is read; an error after some lines
            // keeps the last one read.
            String last = "";
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new URL(CCFMApplication.getServerHost() + "/skins/count.txt").openStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    last = line;
                }
                in.close();
            } catch (Exception e) {
            }
            return last;
        }

        @Override
        protected void onPostExecute(String result) {
            // Worked example: "count=2&skins=red,blue" splits into "count=2" and "skins=red,blue",
            // and the part after "=" gives "red,blue". An empty result splits into a single field
            // and returns below.
            String[] fields = result.split("&");
            // Also stops when the fragment was detached while the download ran, since ImageLoader
            // and the new views need the activity.
            if (fields.length < 2 || !fields[1].contains("=") || getActivity() == null) {
                return;
            }
            LinearLayout skins = (LinearLayout) view.findViewById(R.id.layoutPrfSkins);
            ImageLoader imageLoader = new ImageLoader(getActivity());
            // Name "0" is the built-in background and comes first, so the example above gives the
            // strip 0, red, blue.
            AddSkin(skins, "0").setImageResource(R.drawable.back);
            for (String name : fields[1].split("=")[1].split(",")) {
                imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/skins/" + name + ".png", AddSkin(skins, name));
            }
        }

        private ImageView AddSkin(LinearLayout skins, final String name) {
            ImageView skin = new ImageView(getActivity());
            skin.setTag(name);
            skin.setLayoutParams(new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.MATCH_PARENT));
            skin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click decides by name: "0" clears the stored path, and any other name
                    // goes through the cache or a download.
                    if ("0".equals(name)) {
                        SetBackground("");
                    } else {
                        SelectSkin(name);
                    }
                }
            });
            skins.addView(skin);
            return skin;
        }
    }
}
