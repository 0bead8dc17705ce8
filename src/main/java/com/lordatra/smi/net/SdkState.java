package com.lordatra.smi.net;

/**
 * The two phases of a ChannelBuffer: ServerConfig while it is empty and filling, SavedConfig
 * while it holds read data waiting to be written.
 */
enum SdkState {
    ServerConfig,
    SavedConfig
}
