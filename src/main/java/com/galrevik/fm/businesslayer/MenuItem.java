/*
 * Mutable record for one menu entry: an id, a drawable resource id and a label, plus flags that
 * mark it as a web app, an external app or a privacy entry, each with its own string data. Nothing
 * here keeps the flags consistent with their strings or with each other.
 */
package com.galrevik.fm.businesslayer;

public class MenuItem {
    int ID;
    int DrawableId;
    String Text;
    /**
     * Used together with webappUrl; isWebapp true with a null webappUrl is still allowed.
     */
    private boolean isWebapp;
    private String webappUrl;
    /**
     * Goes with packageUrl and iconExternalApp; both stay null until set.
     */
    private boolean isExternalApp;
    private String packageUrl;
    private String iconExternalApp;
    private boolean isPrivacy;
    /**
     * Set by no constructor, so it is 0 until setPosition is called.
     */
    private int position;

    /**
     * Sets only isWebapp explicitly, but Java defaults the other flags to false too, so all three
     * constructors start with the same flags; here ID and DrawableId are 0 and Text is null.
     */
    public MenuItem(){
        this.isWebapp = false;
    }
    /**
     * ID stays 0 unless setID is called later.
     */
    public MenuItem(int drawableId, String text) {
        this.DrawableId = drawableId;
        this.Text = text;
        this.isWebapp = false;
        this.isExternalApp = false;
        this.isPrivacy = false;
    }

    public MenuItem(int id, int drawableId, String Text){
        this.ID = id;
        this.DrawableId = drawableId;
        this.Text = Text;
        this.isWebapp = false;
        this.isExternalApp = false;
        this.isPrivacy = false;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDrawableId() {
        return DrawableId;
    }

    public void setDrawableId(int drawableId) {
        this.DrawableId = drawableId;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public boolean isWebapp() {
        return isWebapp;
    }

    public void setWebapp(boolean webapp) {
        isWebapp = webapp;
    }

    public String getWebappUrl() {
        return webappUrl;
    }

    public void setWebappUrl(String webappUrl) {
        this.webappUrl = webappUrl;
    }

    public boolean isExternalApp() {
        return isExternalApp;
    }

    public void setExternalApp(boolean externalApp) {
        isExternalApp = externalApp;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getIconExternalApp() {
        return iconExternalApp;
    }

    public void setIconExternalApp(String iconExternalApp) {
        this.iconExternalApp = iconExternalApp;
    }

    public boolean isPrivacy() {
        return isPrivacy;
    }

    public void setPrivacy(boolean privacy) {
        isPrivacy = privacy;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
