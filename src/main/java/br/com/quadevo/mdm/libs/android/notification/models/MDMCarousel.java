/*
 * Serializable state of one carousel notification: the push it shows, the index of the first item
 * now shown and the notification id. Only the start index can change after construction.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import java.io.Serializable;

/**
 * A carousel notification's state: its push, the first item shown and the notification id.
 */
public class MDMCarousel implements Serializable {

    private static final long serialVersionUID = 1764092385513327640L;

    private final MDMData data;
    /**
     * The only mutable field, changed through setCurrentStartIndex while the push and the id stay
     * fixed.
     */
    private int currentStartIndex;
    /**
     * Final, so every copy of this state names the same notification.
     */
    private final int notificationId;

    public MDMCarousel(MDMData data, int currentStartIndex, int notificationId) {
        this.data = data;
        this.currentStartIndex = currentStartIndex;
        this.notificationId = notificationId;
    }

    public MDMData getData() {
        return data;
    }

    public int getCurrentStartIndex() {
        return currentStartIndex;
    }

    public void setCurrentStartIndex(int currentStartIndex) {
        this.currentStartIndex = currentStartIndex;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
