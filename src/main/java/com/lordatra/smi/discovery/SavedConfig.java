package com.lordatra.smi.discovery;

/**
 * The settings of the last discovery, as received, and when they expire (pttl).
 */
public final class SavedConfig {
    final String pn;
    final String pp;
    final String up;
    final String ph;
    final String po;
    final long pttl;

    public SavedConfig(String pn, String pp, String up, String ph, String po, long pttl) {
        this.pn = pn;
        this.pp = pp;
        this.up = up;
        this.ph = ph;
        this.po = po;
        this.pttl = pttl;
    }
}
