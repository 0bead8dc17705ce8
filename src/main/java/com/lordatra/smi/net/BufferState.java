package com.lordatra.smi.net;

/**
 * The two phases of a ChannelBuffer: FILLING while it is empty and filling, DRAINING while it
 * holds read data waiting to be written.
 */
enum BufferState {
    FILLING,
    DRAINING
}
