package com.lordatra.smi;

/**
 * A snapshot of the SDK's usage: sponsored bytes and the time spent on cellular and Wi-Fi.
 */
public final class Analytics {
    private long sdDataUsage;
    private long cellularSessionTime;
    private long wifiSessionTime;

    public void setSdDataUsage(long sdDataUsage) {
        this.sdDataUsage = sdDataUsage;
    }

    public void setCellularSessionTime(long cellularSessionTime) {
        this.cellularSessionTime = cellularSessionTime;
    }

    public void setWifiSessionTime(long wifiSessionTime) {
        this.wifiSessionTime = wifiSessionTime;
    }
}
