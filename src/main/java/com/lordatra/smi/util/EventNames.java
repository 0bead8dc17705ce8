package com.lordatra.smi.util;

/** Names of the events the SDK reports. */
public final class EventNames {
    public static final String ANALYTICS = "analytics";

    private EventNames() {
    }
}
