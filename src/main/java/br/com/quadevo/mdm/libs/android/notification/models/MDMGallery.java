/*
 * Mutable holder for one carousel item, filled through its setters after the no-argument
 * constructor, as MDMContent does while it parses a gallery array. Every field is null until it is
 * set.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import java.io.Serializable;

/**
 * One carousel item: its id, caption, the page it opens and its image.
 */
public class MDMGallery implements Serializable {

    private static final long serialVersionUID = 8157731400911263047L;

    /**
     * Joined with the notification id, this id names the file that holds the item's downloaded
     * image.
     */
    private String id;
    private String caption;
    private String url;
    private String image;

    public MDMGallery() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
