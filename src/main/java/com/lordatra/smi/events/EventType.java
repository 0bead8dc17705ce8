package com.lordatra.smi.events;

/** Kinds of events the SDK tracks. */
public enum EventType {
    DISCOVERY
}
