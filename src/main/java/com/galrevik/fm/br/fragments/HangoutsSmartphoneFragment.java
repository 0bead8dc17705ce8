package com.galrevik.fm.br.fragments;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The hangout page.
 * Its screen comes with the issue of that screen; for now its page is empty.
 */
public class HangoutsSmartphoneFragment extends Fragment {

    public static HangoutsSmartphoneFragment newInstance(String code, String title) {
        HangoutsSmartphoneFragment fragment = new HangoutsSmartphoneFragment();
        Bundle arguments = new Bundle();
        arguments.putString("code", code);
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
