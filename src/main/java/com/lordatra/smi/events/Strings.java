package com.lordatra.smi.events;

/** The names events and their values carry when reported. */
public final class Strings {

    private Strings() {
    }

    public static String nameOf(Enum<?> value) {
        return value.name().toLowerCase(java.util.Locale.ROOT);
    }
}
