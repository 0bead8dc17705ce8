/*
 * Serializable battery snapshot holding the level, plugged and charging values. getPhoneStatus
 * folds these into a small status code. The OS name, version and model are read from the platform
 * when asked for.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.os.Build;

import java.io.Serializable;

public class MDMUserBatteryData implements Serializable {


    private static final long serialVersionUID = 6440631010017517539L;

    private Boolean isCharging;
    private Integer batteryLevel;
    private Boolean isPlugged;

    public MDMUserBatteryData() {

    }

    public MDMUserBatteryData(Integer batteryLevel, Boolean isPlugged, Boolean isCharging) {
        this.batteryLevel = batteryLevel;
        this.isPlugged = isPlugged;
        this.isCharging = isCharging;
    }

    public Boolean isCharging() {
        return isCharging;
    }

    public void setCharging(Boolean charging) {
        isCharging = charging;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Boolean isPlugged() {
        return isPlugged;
    }

    public void setPlugged(Boolean plugged) {
        isPlugged = plugged;
    }

    // 1: not plugged, 2: plugged and charging, 3: plugged and full, 0: otherwise
    public Integer getPhoneStatus() {

        // A null plugged or charging flag yields 0 without looking any further.
        if (isPlugged() != null && isCharging() != null) {

            if(isPlugged() != null && !isPlugged()) {
                return 1;
            } else if(isPlugged() && isCharging()) {
                return 2;
            }else if(isPlugged() && Integer.valueOf(100).equals(getBatteryLevel())) {
                return 3;
            }

        }

        return 0;

    }

    public String getOsName() {
        return "android";
    }

    /**
     * Version and model come from android.os.Build on each call rather than from stored fields. A
     * deserialized snapshot therefore reports the device that reads it.
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevModel() {
        return Build.MODEL;
    }



    @Override
    public String toString() {
        // Only the three stored battery values are shown; the OS name, version and model are left
        // out.
        return String.format("{batteryLevel:%s,isPlugged:%s,isCharging:%s}",getBatteryLevel(),isPlugged(),isCharging());
    }
}
