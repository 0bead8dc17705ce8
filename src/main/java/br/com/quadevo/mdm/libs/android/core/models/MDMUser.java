/*
 * Mutable, serializable profile of an app user: several identifiers, a notification token, flags
 * with their dates, an SDK version string and a list of MDMAudience entries. It only holds state:
 * apart from addAudience and toString, each method gets or sets a single field. The Boolean flags
 * are nullable objects, so unset differs from false, except through isStarted, which reports unset
 * as false.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MDMUser  implements Serializable{

    /**
     * The id is fixed, so changing the class does not change it automatically. Serialized users
     * stay readable only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 8310158937611034623L;

    private String      euid;

    private String      puid;

    private String      advertisingId;

    private String      externalId;

    private String      appId;

    private String      publisherId;

    private String      phoneModel;

    private String      notificationToken;

    /**
     * Unlike started, a null here is returned as is by the getter, so callers must handle an unset
     * value.
     */
    private Boolean     sentNotification;

    /**
     * Like sentNotification, getAct returns null when the flag was never set.
     */
    private Boolean     act;

    private Date        actDate;

    private Boolean     started;

    private Date        startedDate;

    private String      startedSdkVersion;

    /**
     * Serializing a user with audiences also serializes each MDMAudience in this list.
     */
    private List<MDMAudience> audiences;

    private String clientId;

    public MDMUser(){

    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public Boolean getAct() {
        return act;
    }

    public void setAct(Boolean act) {
        this.act = act;
    }

    public Date getActDate() {
        return actDate;
    }

    public void setActDate(Date actDate) {
        this.actDate = actDate;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The list is created on first access, which gives addAudience a list to add to. After
     * setAudiences(null), the next call creates an empty list again.
     */
    public List<MDMAudience> getAudiences() {
        if(audiences == null) {
            audiences = new ArrayList<>();
        }
        return audiences;
    }

    public void setAudiences(List<MDMAudience> audiences) {
        this.audiences = audiences;
    }

    /**
     * Nothing is checked, so duplicates and null entries are kept in the order added.
     */
    public void addAudience(MDMAudience audience){
        getAudiences().add(audience);
    }

    public Boolean getSentNotification() {
        return sentNotification;
    }

    public void setSentNotification(Boolean sentNotification) {
        this.sentNotification = sentNotification;
    }

    /**
     * A null started flag reads as false, so a user that was never marked reports not started.
     */
    public Boolean isStarted() {
        return started == null ? false : started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public String getStartedSdkVersion() {
        return startedSdkVersion;
    }

    public void setStartedSdkVersion(String startedSdkVersion) {
        this.startedSdkVersion = startedSdkVersion;
    }

    @Override
    public String toString() {
        // The audiences field is printed directly, so it shows null until getAudiences or
        // addAudience has created the list.
        return "MDMUser{" +
                "euid='" + euid + '\'' +
                ", puid='" + puid + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                ", externalId='" + externalId + '\'' +
                ", appId='" + appId + '\'' +
                ", publisherId='" + publisherId + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", notificationToken='" + notificationToken + '\'' +
                ", sentNotification=" + sentNotification +
                ", act=" + act +
                ", actDate=" + actDate +
                ", started=" + started +
                ", startedDate=" + startedDate +
                ", startedSdkVersion=" + startedSdkVersion +
                ", audiences=" + audiences +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
