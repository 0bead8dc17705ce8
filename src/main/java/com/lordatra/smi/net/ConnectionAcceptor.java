/*
 * Listens on the server socket channel through a selector and turns each accepted socket into a
 * ClientConnection, which is added to the shared task queue. register() must run first: it
 * switches the channel to non-blocking mode and registers it for OP_ACCEPT with this object as the
 * key attachment. acceptConnection() then handles the keys that come back ready. onIdle() does
 * nothing.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.tasks.AppLog;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class ConnectionAcceptor implements SelectorHandler {
    private static int bufferSize = 200;
    private final ServerSocketChannel serverChannel;
    private final Queue queue;
    private final AppLog owner;
    private static String className = ConnectionAcceptor.class.getSimpleName();
    private static final byte[] encodedTable = { 127, -108, 117, -103, 30, 13, -71, 77, -84, 65, 2,
			0, 2, 11, 4, -84, 67, 9, -3, -4, 9, 6, -84, 67, 12, -1, 0, -9, -2, 17, -11, 6, -1, -77,
			30, 13, -71, 77, -84, 82, -13, 2, 2, 10, 1, -15, 13, -82, 83, -14, 13, 4, -17, 13, -82,
			70, 9, 3, -82, 65, 2, 0, 2, 11, 4, -11, 5, -7, -71, 67, 12, -1, 0, -9, -2, 17, -11, 6,
			-1, 5, -82 };
    
    
    public ConnectionAcceptor(ConcurrentLinkedQueue queue, AppLog owner, ServerSocketChannel serverChannel) {
        this.owner = owner;
        this.queue = queue;
        this.serverChannel = serverChannel;
    }

    @Override
    public final void register(Selector selector) {
        try {
            // A channel must be non-blocking before it is registered with a selector, or
            // registration throws IllegalBlockingModeException.
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            // An IOException is swallowed here, so the channel can be left unregistered without
            // the caller learning of it.
            decode(encodedTable[11], encodedTable[11], encodedTable[11] | 29);
        }
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void acceptConnection(SelectionKey key) {
        // Keys that were cancelled or are not ready for accept are ignored.
        if (key.isValid() && key.isAcceptable()) {
            try {
                ServerSocketChannel server = (ServerSocketChannel) key.channel();
                SocketChannel channel = server.accept();
                ClientConnection client = new ClientConnection(channel, owner);
                // The new client joins this acceptor in the same queue, because ProxyServer places
                // the acceptor in the queue it hands in here.
                queue.add(client);
            } catch (IOException e) {
                decode(encodedTable[11], encodedTable[44], encodedTable[25]);
            }

        }
    }
    
    /**
     * Builds a byte string from a running sum over encodedTable. Length is 48 - 17 * lengthOffset,
     * so lengthOffset = 0 gives 48 bytes. Reads start at index indexOffset + 5 and must stay inside
     * the table.
     */
    private static String decode(int seed, int lengthOffset, int indexOffset) {
		byte[] buffer = encodedTable;
		// Example: lengthOffset 1 gives 48 - 17 = 31 bytes, while lengthOffset 3 would ask for -3
		// and throw NegativeArraySizeException.
		int n = -17 * lengthOffset + 48;
		byte[] dst = new byte[n];
		int i = (-4) * seed + 67;
		int j = indexOffset + 4;
		int k = 0;

		while (true) {
			dst[k] = (byte) i;
			if (k == n - 1) {
				break;
			}

			i += buffer[++j];
			k++;
		}

		return new String(dst, 0);
	}
}
