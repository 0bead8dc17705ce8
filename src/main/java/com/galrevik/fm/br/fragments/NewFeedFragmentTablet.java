package com.galrevik.fm.br.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tablet's comment composer.
 * Its screen comes with the issue of that screen; for now its page is empty.
 */
public class NewFeedFragmentTablet extends Fragment {

    private boolean editing;

    /** Shows the keyboard again when a comment was being written. */
    public void ShowKeyBoardIfEditing() {
        ShowKeyboard(editing);
    }

    /** Shows or hides the keyboard for the comment being written. */
    public void ShowKeyboard(boolean show) {
        editing = show;
        if (getView() == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (show) {
            keyboard.showSoftInput(getView(), 0);
        } else {
            keyboard.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
