package com.lordatra.smi.events;

/** Outcomes of a discovery. */
public enum DiscoveryStatus {
    SUCCESS,
    FAILURE,
    ERROR
}
