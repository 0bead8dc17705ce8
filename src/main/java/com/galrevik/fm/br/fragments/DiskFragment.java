package com.galrevik.fm.br.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tablet's player disk: now playing and play/pause.
 * Its screen comes with the issue of that screen; for now its page is empty.
 */
public class DiskFragment extends Fragment {

    public interface OnDiskFragmentInteractionListener {
        void OnNowPlayingChange(com.galrevik.fm.businesslayer.TrackContent trackContent);

        void OnPauseDiskFragment();

        void OnResumeDiskFragment();

        void ShowServiceUnavailableMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
