package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.HangoutsFragmentCommunicator;
import com.galrevik.fm.businesslayer.Hangout;

/**
 * The hangout page: the hangout on now (from the server's hangout.txt, kept by the application),
 * its code and when it runs.
 */
public class HangoutsSmartphoneFragment extends Fragment implements HangoutsFragmentCommunicator {
    private View view;

    public static HangoutsSmartphoneFragment newInstance(String code, String title) {
        HangoutsSmartphoneFragment fragment = new HangoutsSmartphoneFragment();
        Bundle arguments = new Bundle();
        arguments.putString("code", code);
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).hangoutsFragmentCommunicator = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hangout, container, false);
        RefreshViewValues();
        return view;
    }

    /** The given title and code, or else the application's hangout and its own title. */
    @Override
    public void RefreshViewValues() {
        if (view == null || !isAdded()) {
            return;
        }
        Hangout hangout = CCFMApplication.getHangoutInformation();
        String title = getArguments().getString("title", "");
        String code = getArguments().getString("code", "");
        ((TextView) view.findViewById(R.id.txvHangoutTitle)).setText(title.isEmpty() ? getString(R.string.hangout) : title);
        ((TextView) view.findViewById(R.id.txvHangoutCode)).setText(code.isEmpty() && hangout != null ? hangout.getId() : code);
        ((TextView) view.findViewById(R.id.txvHangoutTime)).setText(hangout == null ? "" : hangout.getStartDate() + " - " + hangout.getEndDate());
    }

    /** The page has no background of its own: the screen's skin shows around it. */
    @Override
    public void UpdateBackground() {
    }
}
