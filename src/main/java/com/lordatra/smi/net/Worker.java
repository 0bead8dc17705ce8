package com.lordatra.smi.net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One of the proxy's worker threads: takes tasks from the shared queue into its own selector and
 * runs them as their channels get ready, until the server stops it (interrupt).
 */
final class Worker extends Thread {
    private static final long SELECT_TIMEOUT = 100;
    private final ConcurrentLinkedQueue taskQueue;

    Worker(ConcurrentLinkedQueue taskQueue) {
        super("smi-proxy-worker");
        setDaemon(true);
        this.taskQueue = taskQueue;
    }

    @Override
    public void run() {
        try (Selector selector = Selector.open()) {
            while (!isInterrupted()) {
                Object task;
                while ((task = taskQueue.poll()) != null) {
                    ((SelectorHandler) task).register(selector);
                }
                if (selector.select(SELECT_TIMEOUT) == 0) {
                    for (SelectionKey key : selector.keys()) {
                        ((SelectorHandler) key.attachment()).onIdle();
                    }
                    continue;
                }
                Iterator<SelectionKey> ready = selector.selectedKeys().iterator();
                while (ready.hasNext()) {
                    SelectionKey key = ready.next();
                    ready.remove();
                    ((SelectorHandler) key.attachment()).acceptConnection(key);
                }
            }
            for (SelectionKey key : selector.keys()) {
                key.channel().close();
            }
        } catch (IOException e) {
            // the selector could not be opened or closed: the worker ends
        }
    }
}
