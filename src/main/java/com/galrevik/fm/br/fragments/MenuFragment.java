package com.galrevik.fm.br.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu of the app's menu items.
 * Its screen comes with the issue of that screen; for now its page is empty.
 */
public class MenuFragment extends Fragment {

    /** Told by the tablet screen when a hangout is on: its code, start and end. */
    public interface NotifyHangoutAvailability {
        void Notify(String strCode, String strStarts, String strEnds);
    }

    /** Shows (or hides) the menu with its animation. */
    public void ShowAnimation(boolean show) {
        if (getView() != null) {
            getView().animate().alpha(show ? 1f : 0f);
        }
    }

    /** Refreshes the menu texts after a language change. */
    public void UpdateTextValues() {
        if (getView() != null) {
            getView().invalidate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
