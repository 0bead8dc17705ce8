/*
 * Immutable record of one hangout: the constructor fixes all four values and the getters only read
 * them back. The start and end dates stay strings that nothing here parses or checks against the
 * time zone.
 */
package com.galrevik.fm.businesslayer;

/**
 * The next hangout (hangout.txt): its id, start and end ("yyyy-MM-dd-HH-mm") and time zone.
 */
public class Hangout {
    private final String id;
    private final String startDate;
    private final String endDate;
    private final String timezone;

    public Hangout(String id, String startDate, String endDate, String timezone) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timezone = timezone;
    }

    public String getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }
}
