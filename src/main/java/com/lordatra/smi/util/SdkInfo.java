package com.lordatra.smi.util;

/** Facts about this SDK build. */
public final class SdkInfo {
    public static final String VERSION = "1.0";

    private SdkInfo() {
    }
}
