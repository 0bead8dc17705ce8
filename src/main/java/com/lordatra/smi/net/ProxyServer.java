/*
 * Listens on a free port and runs worker threads for client connections. bindPort() opens and
 * binds the listening channel. start2() creates a task queue holding a ConnectionAcceptor and
 * starts five Worker threads and one StatsConsumer thread, and stop() shuts them down. Buffers
 * report traffic sizes through the static enqueue() into the pending queue. The stats thread
 * drains that queue into the static byte counters and checks them against the threshold and offset
 * that attach() takes from AppLog. bindPort() must come before start2(), because start2() uses the
 * channel and address that it sets.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.tasks.AppLog;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ProxyServer binds a port and starts multiple threads
 * processing client requests..
 */
public final class ProxyServer {
    private static final int BACKLOG = 128;
    
    private static final byte[] encodedTable = { 33, 76, -31, 14, 66,
			12, 7, -12, -3, 4, 22, -88, 67, 4, 1, 10, -77, 84, -10, 14, 0,
			-15, 12, 9, -8, 78, -24, 28, 2, 6, -4, -45, 56, -4, -14, 15,
			-82, 88, -13, 12, -11, -71, 78, -23, 31, -13, 0, -33, 56, -4,
			-14, 15, -82, 2, 6, -8, 3, -1, 3, -1, 4, 27, -3, -28, 36, -11,
			-1, 12, 45, 7, -8, -7, 11, -70, 78, -83, 74, 6, -10, 16, -12, 9,
			-7, 10, 7, -83, 86, -1, -17, 7, -1, -68, 68, 13, 7, -6, 7, -82,
			74, 11, -82, 84, -10, 14, 0, -15, 12, 9, -8, 29, -6, -3, 19, -13,
			-68, 84, -10, 14, 0, -15, 12, 9, -8, -77, 68, 13, 0, 1, -8, -1,
			18, -4, 4, -80, 52, -20, 3, 12, 5, -10, 7, 0, -77, 74, 6, -77,
			68, 16, -12, -3, 20, -10, 6, -6, -70, 84, -13, 14, 5, -16, 14,
			-81, 84, -3, -11, 9, -5, 16, -57, -25, 34, -18, 18, 3, -10, 6,
			-6, -70, 84, 2, -18, 18, 3, -14, 0, 78, -26, 20, 12, -10, -3, 20,
			88, -7, 4, -6, -5, 14, 2, 78, -32, 26, 2, 15, -49, 56, -4, -14,
			15, -82, 27, -3, -28, 36, -11, -1, 12, -27, 35, -2, 10, 2, -88,
			84, -13, 14, 5, -16, 14, -81, 80, 0, -77, 81, 0, 4, 3, -83, 34,
			-18, 18, 3, -10, 6, -6, -70, 84, -10, 14, 0, -15, 12, 9, -8, -77,
			-1, 12, 1, -2, 6, -6, -70, 84, -13, 16, -50, 53, 0, -11, -71, 78,
			-24, 28, 6, -18, 12, -23, 31, -16, 14, 6, -12, 0, 14, 1, -12, 0,
			-33, 56, -4, 0, -13, -68, 52, -20, 3, 12, 5, -10, 7, 0, -77, 74,
			6, -77, 84, -13, 16, 1, -10, 6, -6, -70, 17, -15, 85, -4, -78,
			54, 31, -17, 7, -1, -68, 46, 35, 0, -4, 12, -4, 4, -81 };
    private static int version = 94;
    /**
     * This runs during class initialisation, so an exception thrown by decode here would make the
     * class fail to load.
     */
    public static String label = decode(encodedTable[134] - 1,
			encodedTable[28], 232);
    /**
     * lastKey, threshold and baseline hold the AppLog values last seen by attach(), so that a
     * change can be detected.
     */
    private static String lastKey = "";
    
    public static final String LOOPBACK_HOST = "127.0.0.1";

    /**
     * Carries size samples from ChannelBuffer.read to the stats thread; put() blocks the caller
     * while all 1024 slots are full.
     */
    static BlockingQueue pending = new ArrayBlockingQueue(1024);

    static long plainBytes = 0;
    static long flaggedBytes = 0;
    static long threshold = 0; // 0 disables the limit check
    static int level = 7;     // level passed to the alarm when the limit is exceeded



    private static final int THREAD_COUNT = 5;

    /**
     * Volatile because getTotalBytes() may read it on other threads while the stats thread adds to
     * it; attach() also resets it.
     */
    volatile static long totalBytes = 0;
    private static long baseline = 0;
    static long offset = 0;

    ConcurrentLinkedQueue taskQueue;
    private Thread[] workers;
    /**
     * Static, so enqueue() can check it without a server instance; only one stats thread is
     * tracked at a time.
     */
    private static StatsConsumer statsThread;
    private int port = -1;
    private String address = "";
    private ServerSocketChannel serverChannel;
    private AppLog owner;

    public ProxyServer(AppLog owner) {
        this.attach(owner);
    }

    public final int getPort() {
        return port;
    }

    public final int bindPort() {
        if (workers != null) {
            throw new UnsupportedOperationException(decode(48,
					encodedTable[150], 184));
        }
        // A second call returns -1 because the channel already exists, and the address then ends
        // in -1.
        port = openChannel();
        address = decode(encodedTable[134] - 1,
				-encodedTable[43], -encodedTable[75])
                + port;
        return port;
    }

    public final void start2() {
        if (workers != null) {
            throw new UnsupportedOperationException(decode(48,
					encodedTable[150], 184));
        }
        String message = decode(encodedTable[134] - 1,
				encodedTable[56], encodedTable[56] | 0x78) + address
						+ decode(encodedTable[20], encodedTable[20],
								encodedTable[20] | 0x100) + THREAD_COUNT
						+ decode(encodedTable[20], encodedTable[28], 101);

        taskQueue = new ConcurrentLinkedQueue();
        // The acceptor is queued before any worker is created, so it is already in the queue when
        // the first worker starts.
        taskQueue.add(new ConnectionAcceptor(taskQueue, owner, serverChannel));
        workers = new Thread[THREAD_COUNT];

        for (int i = 0; i < workers.length; ++i) {
            workers[i] = new Worker(taskQueue);
        }
        for (Thread thread : workers) {
            thread.start();
        }
        // statsThread is set only here, after the workers have started, and enqueue() drops every
        // size reported before this point.
        statsThread = new StatsConsumer(this);
        statsThread.start();
        message = address
                        + decode(encodedTable[20], encodedTable[28],
								encodedTable[28] | 113);
    }
    
    
    
    /**
     * Finds a free port by opening a throwaway ServerSocket on port 0, then binds the channel to
     * that port. Returns -1 when a channel already exists or no port could be obtained or bound.
     */
    private int openChannel() {
		int port = -1;
        if (serverChannel == null) {
            try {
                ServerSocket tmpSocket = new ServerSocket(0); // may throw exception
                int freePort = tmpSocket.getLocalPort();
                tmpSocket.close();
                // The port is assigned before binding so that the catch below resets it to -1 on
                // any failure, including a failed bind.
                port = freePort;
                serverChannel = ServerSocketChannel.open();
                serverChannel.socket().bind(
						new InetSocketAddress(decode(
								encodedTable[313], encodedTable[56], 240),
								port), BACKLOG);
            } catch (Exception ex) {
                port = -1;
                String message = decode(encodedTable[64] + 1,
								encodedTable[44], encodedTable[44] | 0x80)
                                + ex.getMessage();
            }
        }
        return port;
    }

    private static int findFreePort() throws IOException {
        ServerSocket tmpSocket = new ServerSocket(0);
        int port = tmpSocket.getLocalPort();
        tmpSocket.close();
        return port;
    }

    public final void attach(AppLog owner) {
        this.owner = owner;

        // reset the byte counters when key, threshold or baseline changed
        if (!lastKey.equals(AppLog.key()) || threshold != AppLog.threshold() || offset != 0 ||
                baseline != AppLog.baseline()) {
            // Example: if AppLog.threshold() changes from 5000 to 8000, counting restarts at 0
            // under the new limit. Any non-zero offset also forces a reset to 0. With nothing
            // changed, totalBytes carries over across attach calls.
            totalBytes = 0;
            lastKey = AppLog.key();
            threshold = AppLog.threshold();
            offset = 0;
            baseline = AppLog.baseline();
        }
        // level is refreshed on every attach, even when the counters are kept.
        level = AppLog.level();
        String message = decode(encodedTable[12],
				encodedTable[0], encodedTable[0] + 5)
                + totalBytes + decode(encodedTable[20],
						encodedTable[29], version) + threshold
                + decode(encodedTable[20], encodedTable[6], 268) + offset
                + decode(encodedTable[20], encodedTable[29], 251)
                + baseline + decode(encodedTable[20], encodedTable[28], 108)
                + level;

    }

    /**
     * Queues a 0, which ends the stats thread, stops the worker threads, closes the listening
     * channel and releases the task queue.
     */
    public final void stop() {
        if (workers == null) {
            String message = address
                            + decode(encodedTable[20],
									encodedTable[79], 289);
        } else {
            String message = decode(
							encodedTable[134] - 1, encodedTable[5],
							encodedTable[32] - 1) + address;
            try {
                // The 0 must be queued before statsThread is cleared below. Once statsThread is
                // null, enqueue() ignores sizes, and the stats thread would keep waiting in
                // take().
                enqueue(0);
            } catch (Exception ex) {
                message = decode(encodedTable[64] + 1,
						encodedTable[170], encodedTable[20]) + ex
                        .getMessage();
            }

            for (Thread worker : workers) {
                // Workers are interrupted but not joined, so they may still be running when stop()
                // returns.
                worker.interrupt();
            }
            try {
                serverChannel.close();
            } catch (IOException ex) {
                // already closed
            }
            // Clearing workers lets bindPort() and start2() pass their guard again; serverChannel
            // is not cleared, so a later openChannel() returns -1.
            workers = null;
            taskQueue = null;
            statsThread = null;

            message = address
                            + decode(encodedTable[20],
									encodedTable[29], 195);
        }
    }

    public static long getTotalBytes() {
        return totalBytes;
    }

    public static void enqueue(int size) {
        try {
            // Sizes are dropped rather than queued when there is no stats thread or it has been
            // interrupted; an interrupt while waiting for space also discards the size.
            if ((statsThread != null) && (!statsThread.isInterrupted())) {
                pending.put(size);
            }
        } catch (InterruptedException ex) {
            decode(encodedTable[218], -encodedTable[169], 225);
        }
    }
    
    private static String decode(int seed, int lengthOffset, int indexOffset) {
		byte[] buffer = encodedTable;
		// Length is lengthOffset + 6. Reads start at index 293 - indexOffset.
		int n = lengthOffset + 6;
		byte[] dst = new byte[n];
		// Starting from seed + 32, each following byte adds the table entry minus one to the
		// previous byte. Example: indexOffset 232 starts reading at index 61.
		int i = 293 - indexOffset;
		int j = seed + 32;
		int k = -1;
		n--;

		while (true) {
			dst[++k] = (byte) j;
			if (k == n) {
				break;
			}

			j = buffer[i] + j - 1;
			i++;
		}

		return new String(dst, 0);
	}
}
