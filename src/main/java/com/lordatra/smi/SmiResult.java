package com.lordatra.smi;

/**
 * The result of an SDK request for a page: the sponsored-data state of the current network.
 */
public final class SmiResult {
    private final SdState sdState;

    public SmiResult(SdState sdState) {
        this.sdState = sdState;
    }

    public SdState getSdState() {
        return sdState;
    }
}
