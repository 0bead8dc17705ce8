/*
 * Sends screen events to the Tag Manager data layer: openScreen or closeScreen, each with a
 * one-entry map whose screenName key holds the name the caller passes.
 */
package com.galrevik.fm.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.TagManager;

import java.util.Collections;

/**
 * Screen events for Tag Manager's data layer.
 */
public class TagManagerUtils {

    public static void pushOpenScreenEvent(Context context, String screenName) {
        TagManager.getInstance(context).getDataLayer().pushEvent("openScreen", Collections.<String, Object>singletonMap("screenName", screenName));
    }

    public static void pushCloseScreenEvent(Context context, String screenName) {
        TagManager.getInstance(context).getDataLayer().pushEvent("closeScreen", Collections.<String, Object>singletonMap("screenName", screenName));
    }
}
