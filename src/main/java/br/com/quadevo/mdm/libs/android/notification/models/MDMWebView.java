/*
 * Immutable pair of a page title and URL, both fixed at construction. Either can be null when the
 * push leaves it out.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import java.io.Serializable;

/**
 * The page a push opens: its title and URL.
 */
public class MDMWebView implements Serializable {

    private static final long serialVersionUID = 3390519468214372285L;

    private final String title;
    private final String url;

    public MDMWebView(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
