package com.lordatra.smi;

/**
 * Whether sponsored data is available for a request: on a cellular network the SDK can route it
 * (AVAILABLE) or not (UNAVAILABLE); on Wi-Fi it is not needed.
 */
public enum SdState {
    AVAILABLE,
    UNAVAILABLE,
    WIFI
}
