package com.lordatra.smi.net;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A task of the proxy's workers: it registers its channels with a worker's selector (itself as
 * the attachment), handles their ready keys, and is told when the selector was idle.
 */
interface SelectorHandler {
    void register(Selector selector);

    void onIdle();

    void acceptConnection(SelectionKey key);
}
