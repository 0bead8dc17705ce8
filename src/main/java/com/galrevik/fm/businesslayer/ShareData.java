/*
 * Holds a Facebook link, a Twitter link, a Twitter user name and a hashtag used for sharing. It
 * can be filled through the four-argument constructor or through the setters; nothing is checked
 * or formatted.
 */
package com.galrevik.fm.businesslayer;

public class ShareData {

    private String facebook_link;
    private String twitter_link;
    private String twitter_user;
    private String hashtag;

    /**
     * Leaves all four fields null until the setters run.
     */
    public ShareData(){

    }

    /**
     * Assigns in parameter order; all four are Strings, so swapped arguments compile without
     * error.
     */
    public ShareData(String facebook_link, String twitter_link, String twitter_user, String hashtag){
        this.facebook_link = facebook_link;
        this.twitter_link = twitter_link;
        this.twitter_user = twitter_user;
        this.hashtag = hashtag;
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public String getTwitter_user() {
        return twitter_user;
    }

    public void setTwitter_user(String twitter_user) {
        this.twitter_user = twitter_user;
    }

    public String getHashtag() {
        return hashtag;
    }

    /**
     * Stored as given, so whether a leading # is present depends on the caller.
     */
    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }
}
