package com.galrevik.fm.businesslayer;

/**
 * A stream URL the select API hands out.
 */
public class StreamingURL {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
