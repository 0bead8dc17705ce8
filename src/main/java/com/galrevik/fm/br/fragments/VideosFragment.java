package com.galrevik.fm.br.fragments;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The videos page.
 * Its screen comes with the issue of that screen; for now its page is empty.
 */
public class VideosFragment extends Fragment {

    /** Told when the user picks a video to play. */
    public interface OnSelectedVideoListener {
        void PlayVideo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
