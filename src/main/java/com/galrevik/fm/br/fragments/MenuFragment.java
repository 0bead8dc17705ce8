/*
 * Lists CCFMApplication's menu items through an adapter that reads the shared list on every call,
 * so refreshing texts only needs notifyDataSetChanged. A tap is dispatched by item kind in a fixed
 * order: external app, web app, about, profile, then page. Pages go straight to StreamingActivity
 * when it hosts the menu; any other host sets a result code and finishes. Texts of the app's own
 * entries come from string resources and are rewritten in place by UpdateTextValues.
 */
package com.galrevik.fm.br.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.AboutActivity;
import com.galrevik.fm.br.activities.PerfilActivity;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.WebappActivity;
import com.galrevik.fm.businesslayer.MenuItem;
import com.galrevik.fm.lazylist.ImageLoader;

/**
 * The side menu of the app's menu items. A page item shows its page (by its position) on the
 * main screen; from another screen that screen closes with result (position + 1) * 100, which the
 * main screen turns into that page. Web apps open WebappActivity, profile PerfilActivity, about
 * AboutActivity, and another app is launched, or its store page opened when it is not installed.
 */
public class MenuFragment extends Fragment {
    /**
     * Menu IDs handled here rather than as pages; TextOf maps them to strings too.
     */
    static final int PROFILE = 8;
    static final int ABOUT = 278;

    private ListView lsvMenu;
    private MenuAdapter adapter;

    /** Told by the tablet screen when a hangout is on: its code, start and end. */
    public interface NotifyHangoutAvailability {
        void Notify(String strCode, String strStarts, String strEnds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        lsvMenu = (ListView) view.findViewById(R.id.lsvMenu);
        adapter = new MenuAdapter(inflater);
        lsvMenu.setAdapter(adapter);
        lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Open((MenuItem) adapter.getItem(position));
            }
        });
        return view;
    }

    private void Open(MenuItem item) {
        Activity activity = getActivity();
        if (item.isExternalApp()) {
            // getLaunchIntentForPackage returns null when no launchable app with that package is
            // installed; then the store page for that package ID is opened instead.
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(item.getPackageUrl());
            startActivity(launch != null ? launch
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageUrl())));
        } else if (item.isWebapp()) {
            // WebappActivity reads the URL from the WEBAPP_URL extra.
            startActivityForResult(new Intent(activity, WebappActivity.class).putExtra("WEBAPP_URL", item.getWebappUrl()), 1234);
        } else if (item.getID() == ABOUT) {
            startActivityForResult(new Intent(activity, AboutActivity.class), 452);
        } else if (item.getID() == PROFILE) {
            // Choosing profile while already on the profile screen does nothing; otherwise the
            // activity starts it for result, with PROFILE as the request code.
            if (!(activity instanceof PerfilActivity)) {
                activity.startActivityForResult(new Intent(activity, PerfilActivity.class), PROFILE);
            }
        } else if (activity instanceof StreamingActivity) {
            ((StreamingActivity) activity).ShowPage(item.getPosition());
        } else {
            // E.g. position 2 finishes with 300, which StreamingActivity.onActivityResult turns
            // back into position 2.
            activity.setResult((item.getPosition() + 1) * 100);
            activity.finish();
        }
    }

    /** Shows (or hides) the menu with its animation. */
    public void ShowAnimation(boolean show) {
        if (lsvMenu != null) {
            // Fades the list's alpha over 300 ms; before onCreateView there is no list and nothing
            // happens.
            lsvMenu.animate().alpha(show ? 1f : 0f).setDuration(300);
        }
    }

    /** Refreshes the menu texts after a language change. */
    public void UpdateTextValues() {
        // Texts are written into the shared MenuItem objects, so every reader of the list sees
        // them; items with no resource keep their text.
        for (MenuItem item : CCFMApplication.getMenuItemList()) {
            int text = TextOf(item);
            if (text != 0) {
                item.setText(getString(text));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The text resource of the app's own items; 0 for web apps and other apps (server texts). */
    private static int TextOf(MenuItem item) {
        // Web and external items return 0 before the ID switch, so one whose ID equals a page's
        // still keeps its server text.
        if (item.isWebapp() || item.isExternalApp()) {
            return 0;
        }
        // IDs 1, 2, 3, 4 and 10 match StreamingActivity's page IDs.
        switch (item.getID()) {
            case 1:
                return R.string.al_aire;
            case 2:
                return R.string.parrilla_de_programacion;
            case 3:
                return R.string.unete_a_la_conversacion;
            case 4:
                return R.string.videos;
            case 10:
                return R.string.hangout;
            case PROFILE:
                return R.string.perfil;
            case ABOUT:
                return R.string.AcercaDeMenu;
            default:
                return 0;
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader;

        MenuAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.imageLoader = new ImageLoader(inflater.getContext());
        }

        @Override
        public int getCount() {
            // A null list shows an empty menu; getItem reads the list without this check, and with
            // a count of 0 the list asks for no items.
            return CCFMApplication.getMenuItemList() == null ? 0 : CCFMApplication.getMenuItemList().size();
        }

        @Override
        public Object getItem(int position) {
            return CCFMApplication.getMenuItemList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set again each time.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_menu_item, parent, false);
            MenuItem item = (MenuItem) getItem(position);
            ImageView icon = (ImageView) row.findViewById(R.id.imgMenuIcon);
            // A positive drawable ID is a bundled icon; otherwise the icon is loaded from the
            // server's /apps/ path by the item's icon name.
            if (item.getDrawableId() > 0) {
                icon.setImageResource(item.getDrawableId());
            } else {
                // Cleared first so a recycled row does not keep showing the previous item's icon
                // while the new one loads.
                icon.setImageDrawable(null);
                imageLoader.DisplayImage(CCFMApplication.getServerHost() + "/apps/" + item.getIconExternalApp(), icon);
            }
            ((TextView) row.findViewById(R.id.txvMenuText)).setText(item.getText());
            return row;
        }
    }
}
