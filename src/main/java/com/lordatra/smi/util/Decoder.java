package com.lordatra.smi.util;

/**
 * Turns the SDK's constant names (SdkInfo, EventNames) into the text it reports. The constants are
 * kept as plain text, so this hands them on as they are.
 */
public final class Decoder {

    private Decoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
