/*
 * Parses the push's content JSON once, in the constructor, into an optional page and an optional
 * gallery array. There are getters but no setters, so both stay as parsed.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a push shows: the page it opens and, for a carousel, the gallery items.
 * Read from the push's "content" value, a JSON object
 * {"webView":{"title":..,"url":..},"gallery":[{"id":..,"caption":..,"url":..,"image":..},..]}.
 */
public class MDMContent implements Serializable {

    private static final long serialVersionUID = 5093876235410928110L;

    private MDMWebView webView;
    private MDMGallery[] gallery;

    public MDMContent(JSONObject json) {
        JSONObject page = json.optJSONObject("webView");
        // A missing webView object leaves webView null. A missing title or url inside it becomes
        // null through the fallback.
        if (page != null) {
            webView = new MDMWebView(page.optString("title", null), page.optString("url", null));
        }
        JSONArray items = json.optJSONArray("gallery");
        // Without a gallery array the field stays null, not empty, so callers of getGallery must
        // check for null.
        if (items != null) {
            gallery = new MDMGallery[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                gallery[i] = new MDMGallery();
                // A missing id falls back to the item's position, so a third item without an id
                // gets "2". The stored image names of such items still differ.
                gallery[i].setId(item.optString("id", String.valueOf(i)));
                gallery[i].setCaption(item.optString("caption", null));
                gallery[i].setUrl(item.optString("url", null));
                gallery[i].setImage(item.optString("image", null));
            }
        }
    }

    public MDMWebView getWebView() {
        return webView;
    }

    public MDMGallery[] getGallery() {
        return gallery;
    }
}
