/*
 * Drains traffic sizes from ProxyServer.pending on its own thread and adds them to ProxyServer's
 * static counters, split by the priority bit that ChannelBuffer.read sets. After each sample it
 * compares the total with threshold plus offset. When the total is over, it notifies AppLog and
 * triggers the alarm at the configured level. A queued 0 or an interrupt ends the loop, and
 * ProxyServer.stop() is what sends the 0.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.Alarm;
import com.lordatra.smi.tasks.AppLog;

final class StatsConsumer extends Thread {
    final ProxyServer server;
    
    private static int maxFrame = 64;
	private static final byte[] encodedTable = { 15, -117, 120, -27, 7,
			-3, 21, -9, 78, -64, -21, 7, 17, -12, 85, -81, 16, -7, -4, 86, -82,
			7, 81, -81, 16, -11, -2, 19, -11, 58, 28, 7, -3, 21, -9, 78, -64,
			-21, 7, 17, -12, 85, -80, 17, -17, 20, 70, -68, -10, 5, 4, 79, -81,
			16, -11, -2, 19, -11, 58, 28, -17, 17, -9, 13, -3, 9, 73, -83, 4,
			20, -4, 4, 71, -75, 0, 3, 7, -9, 7, -1, 84, -82, 14, -8, 15, 6,
			-1, 7, -3, 21, -9, 78, -64, -21, 7, 17, -12, 85, -86, 20, 3, -11,
			2, 15, 3, 44, 28, -42, -4, 11, 10, -8, 73, -75, 86, -78, 0, 5, 14,
			0, -12, 2, 85, -83, 4, 20, -4, 4, 36, -42, -4, 9, -4, 37, -34, 18,
			-14, 18, 70 };
	
    StatsConsumer(ProxyServer server) {
        super();
        this.server = server;
    }
    
    @Override
    public final void run() {
        try {
            for (;;) {
                // The flag is checked only between samples; an interrupt during take() leaves
                // through the InterruptedException handler instead.
                if (currentThread().isInterrupted()) {
                    break;
                }
                int data = (Integer) ProxyServer.pending.take();
                if (data != 0) {
                    // Example: 1137 has bit 0 set, so 1136 goes to flaggedBytes; 1136 has bit 0
                    // clear and goes to plainBytes in full.
                    int size = data & ~1;
                    // Bit 0 is the priority flag.
                    if ((data & 1) == 1) {
                        ProxyServer.flaggedBytes += size;
                        ProxyServer.totalBytes += size;
                        String message = decode(
										encodedTable[74], encodedTable[65],
										-encodedTable[3])
                                + ProxyServer.flaggedBytes;
                    } else {
                        ProxyServer.plainBytes += size;
                        ProxyServer.totalBytes += size;
                        String message = decode(
										encodedTable[74], encodedTable[4],
										encodedTable[74])
                                + ProxyServer.plainBytes;
                    }
                    String message = decode(
									encodedTable[74], encodedTable[74],
									-encodedTable[67])
                                    + ProxyServer.totalBytes;
                    // limit plus offset exceeded: notify and raise the alarm
                    if ((ProxyServer.threshold > 0)
                            && (ProxyServer.totalBytes > ProxyServer.threshold
									+ ProxyServer.offset)) {
                        AppLog.onLimitReached();
                        Alarm.trigger(ProxyServer.level);
                    }
                } else {
                    break;
                }
            }
            decode(encodedTable[0], encodedTable[4], 56);
        } catch (InterruptedException ex) {
            decode(49, -encodedTable[13], maxFrame | 39);
        }
    }
    
    private static String decode(int seed, int lengthOffset, int indexOffset) {
		byte[] buffer = encodedTable;
		// Length is lengthOffset + 21. Reads start at index indexOffset + 4.
		int n = lengthOffset + 21;
		byte[] dst = new byte[n];
		int i = 0;
		int j = indexOffset + 4;
		// The first byte is 116 - seed and each next byte is the previous one plus 2 minus the
		// table entry. lengthOffset must be at least -20, or the first store fails on an empty
		// array or the size is negative.
		int k = 116 - seed;

		while (true) {
			dst[i] = (byte) k;
			if (i++ == n - 1) {
				break;
			}

			k = 2 - buffer[j++] + k;
		}

		return new String(dst, 0);
	}
}
