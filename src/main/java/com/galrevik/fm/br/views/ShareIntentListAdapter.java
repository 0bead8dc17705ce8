/*
 * Turns an array of ResolveInfo items, typed as Object, into share rows. Each row is a TextView
 * with the app's label and its icon on the left. A recycled view is reused only when it is a
 * TextView; otherwise a new one is made.
 */
package com.galrevik.fm.br.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The rows of the share chooser: each app's icon and name, for its ResolveInfo.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    public ShareIntentListAdapter(Context context, Object[] resolveInfos) {
        super(context, 0, resolveInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // Each item must be a ResolveInfo, or this cast throws.
        ResolveInfo info = (ResolveInfo) getItem(position);
        PackageManager packageManager = getContext().getPackageManager();
        row.setText(info.loadLabel(packageManager));
        row.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(packageManager), null, null, null);
        row.setCompoundDrawablePadding(16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and icon spacing are raw pixels, so rows look tighter on denser screens.
        row.setPadding(24, 16, 24, 16);
        return row;
    }
}
