package com.galrevik.fm.br.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.interfaces.OnPostNewFeedListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * The tablet's comment composer: a text field with publish and cancel. Publish posts the text to
 * the comments service for the collection that the comments page reads; once the service accepted
 * it the activity (OnPostNewFeedListener) hides the composer and refreshes that page.
 */
public class NewFeedFragmentTablet extends Fragment {

    private boolean editing;
    private EditText edtNewFeed;

    /** Shows the keyboard again when a comment was being written. */
    public void ShowKeyBoardIfEditing() {
        ShowKeyboard(editing);
    }

    /** Shows or hides the keyboard for the comment being written. */
    public void ShowKeyboard(boolean show) {
        editing = show;
        if (edtNewFeed == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (show) {
            edtNewFeed.requestFocus();
            keyboard.showSoftInput(edtNewFeed, 0);
        } else {
            keyboard.hideSoftInputFromWindow(edtNewFeed.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_feed_tablet, container, false);
        edtNewFeed = (EditText) view.findViewById(R.id.edtNewFeed);
        view.findViewById(R.id.btnCancelNewFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                ((OnPostNewFeedListener) getActivity()).OnPostCanceled();
            }
        });
        view.findViewById(R.id.btnPublishNewFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Publish();
            }
        });
        return view;
    }

    private void Publish() {
        String text = edtNewFeed.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("body", text);
        new AsyncHttpClient().post(SocialFeedFragment.CollectionURL() + "/post", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                edtNewFeed.setText("");
                ((OnPostNewFeedListener) getActivity()).OnPostCompleted();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // not accepted: the composer stays open with the text
            }
        });
    }
}
