/*
 * Holds one session's identifiers and settings as set by its constructor; only the foreground flag
 * has a setter, and that setter is private.
 */
package com.lordatra.smi.tasks;

public final class SessionRecord {
    private String countryCode;
    private String sessionId;
    private String packageName;
    private String mode;
    private long startTime;
    private String deviceId;
    private String region;
    private String token;
    private int dataCount;
    private boolean foreground;
    private int state;

    /**
     * Arguments are positional and several share a type, so callers must keep this order,
     * including dataCount before token; the defaults set first are replaced by the foreground and
     * state arguments.
     */
    public SessionRecord(String sessionId, String packageName, String countryCode, String mode, long startTime, String deviceId, String region, int dataCount, String token, boolean foreground, int state) {
        this.foreground = false;
        this.state = 1;
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.countryCode = countryCode;
        this.mode = mode;
        this.startTime = startTime;
        this.deviceId = deviceId;
        this.region = region;
        this.dataCount = dataCount;
        this.token = token;
        this.foreground = foreground;
        this.state = state;
    }

    /**
     * sessionId and packageName are readable only inside this class, through private getters.
     */
    private String getSessionId() {
        return this.sessionId;
    }

    private String getPackageName() {
        return this.packageName;
    }

    /**
     * Returns the value passed as countryCode.
     */
    public final String getCarrier() {
        return this.countryCode;
    }

    public final String getMode() {
        return this.mode;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getRegion() {
        return this.region;
    }

    public final int getDataCount() {
        return this.dataCount;
    }

    public final String getToken() {
        return this.token;
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    private void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public final int getState() {
        return this.state;
    }
}
