/*
 * Lists the comments of the current country's collection on the comments service and, on the
 * tablet, opens the comment composer. RefreshListView fetches the collection's bootstrap and lets
 * StreamingFragment's GetRecurringComments turn its content and authors into Feed items. Those
 * items are swapped into the feeds list that FeedsAdapter draws. CollectionURL is shared with the
 * tablet composer, which posts to the same collection. The tablet activity holds this fragment as
 * its SocialFeedFragmentCommunicator to trigger reloads and set the load animation.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.CCFMServices;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.interfaces.OnPostNewFeedListener;
import com.galrevik.fm.br.interfaces.SocialFeedFragmentCommunicator;
import com.galrevik.fm.businesslayer.Feed;
import com.galrevik.fm.lazylist.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans' comments page: the comments of the country's collection from the comments bootstrap,
 * read as the live page's carousel reads them, each with its author's avatar, name and date. On the
 * tablet its write button opens the comment composer.
 */
public class SocialFeedFragment extends Fragment implements SocialFeedFragmentCommunicator {
    private final List<Feed> feeds = new ArrayList<Feed>();
    private ListView lsvFeeds;
    private FeedsAdapter adapter;
    /**
     * Off by default, so loads animate the list only after the activity asks for it.
     */
    private boolean showAnimation = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StreamingTabletActivity) {
            ((StreamingTabletActivity) activity).socialFeedFragmentCommunicator = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_feed, container, false);
        lsvFeeds = (ListView) view.findViewById(R.id.lsvFeeds);
        // Loaded once here but played only from RefreshListView.
        lsvFeeds.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(inflater.getContext(), R.anim.layout_animation_listview));
        adapter = new FeedsAdapter(inflater);
        lsvFeeds.setAdapter(adapter);
        // The write button is made visible only on the tablet; elsewhere it keeps the layout's
        // visibility.
        if (getActivity() instanceof StreamingTabletActivity) {
            // the tablet's comment composer opens from this button, centred on its top and bottom
            View write = view.findViewById(R.id.btnWriteComment);
            write.setVisibility(View.VISIBLE);
            write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    int[] location = new int[2];
                    // location[1] is the button's top in window coordinates; a top of 400 and a
                    // height of 60 give the range 400 to 460.
                    button.getLocationInWindow(location);
                    ((OnPostNewFeedListener) getActivity()).OnPostStarted(location[1], location[1] + button.getHeight());
                }
            });
        }
        RefreshListView();
        return view;
    }

    /** Loads the comments again. */
    @Override
    public void RefreshListView() {
        // Only onSuccess is handled, so a failed request leaves the current comments shown.
        new AsyncHttpClient().get(CollectionURL() + "/init", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Parsed into a local list first, so a response missing headDocument, content or
                // authors returns before the shown comments are touched.
                List<Feed> loaded = new ArrayList<Feed>();
                try {
                    JSONObject headDocument = response.getJSONObject("headDocument");
                    // A new StreamingFragment is created only to reuse its parser.
                    new StreamingFragment().GetRecurringComments(headDocument.getJSONArray("content"), loaded, headDocument.getJSONObject("authors"));
                } catch (Exception ex) {
                    return;
                }
                feeds.clear();
                feeds.addAll(loaded);
                adapter.notifyDataSetChanged();
                if (showAnimation) {
                    lsvFeeds.startLayoutAnimation();
                }
            }
        });
    }

    /** The comments service's address of the current country's collection. */
    static String CollectionURL() {
        // The %s takes the current country's bootstrap path from CCFMServices. This page appends
        // "/init" and the tablet composer appends "/post".
        return String.format("http://cocacolatv.bootstrap.fyre.co/bs3/cocacolatv.fyre.co/364322/%s",
                CCFMServices.GetBase64BootstrapUrl(CCFMApplication.getCurrentCountry()));
    }

    /** Whether the list animates in once new comments are loaded. */
    @Override
    public void ShowAnimationAfterLoadNewFeeds(boolean showAnimation) {
        // Only stored here; it takes effect on the next completed load.
        this.showAnimation = showAnimation;
    }

    private class FeedsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader;

        FeedsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.imageLoader = new ImageLoader(inflater.getContext());
        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            return feeds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_feed_item, parent, false);
            Feed feed = feeds.get(position);
            ((TextView) row.findViewById(R.id.txvFeedAuthor)).setText(feed.getAuthor().getDisplayName());
            ((TextView) row.findViewById(R.id.txvFeedText)).setText(feed.getMessage());
            ((TextView) row.findViewById(R.id.txvFeedDate)).setText(feed.getDate());
            ImageView avatar = (ImageView) row.findViewById(R.id.civFeedAvatar);
            // The default avatar is set before each load, so a recycled row does not keep the
            // previous author's picture while the new one downloads.
            avatar.setImageResource(R.drawable.no_avatar_default);
            imageLoader.DisplayImage(feed.getAuthor().getAvatar(), avatar);
            return row;
        }
    }
}
