package com.galrevik.fm.businesslayer;

/**
 * A web app of the menu (webapp.txt): its title and URL.
 */
public class Webapp {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
