/*
 * Each run creates a new SyncWorker from the owning TokenSyncScheduler's token and context, stores
 * it in the owner's worker field and starts it. Each run replaces that field, so the owner holds
 * only the latest worker.
 */
package com.lordatra.smi.discovery;

import java.util.TimerTask;

final class SyncStartTask extends TimerTask {

private final static byte[] encodedBytes = {
    112, 102, -124, 100, -50, 22, -1, -10, -3, 12, -5, 2, 79,
    1, -25, 27, 4, 18, -11, -6, -20, -3, 9, -12, 31,
    -12, -17, 9, 76, -83, 12, -3, 9, -12, 83, -69, -2,
    -8, 14, 2, 68
};
    /**
     * Provides token and context, and receives the worker created by each run.
     */
    final TokenSyncScheduler owner;


            private static int seed = 98;

    SyncStartTask(final TokenSyncScheduler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
                decodeString(encodedBytes[13] - 1, encodedBytes[13] - 1, encodedBytes[13]);

        owner.worker = new SyncWorker(owner.token, owner.context);
        try {
            // join is called on the new worker before start. If it throws InterruptedException,
            // start is skipped, leaving an unstarted worker stored on the owner.
            owner.worker.join();
            owner.worker.start();
        } catch (InterruptedException e) {
            final byte tableByte = encodedBytes[13];
            new StringBuilder().append(decodeString(tableByte, tableByte, tableByte - 1)).append(e);
        }
    }

    // Builds a string from the encoded table, each byte derived from the previous one.
    private static String decodeString(int indexOffset, int lengthOffset, int seedOffset)
    {
        // The output has 26 - 13*lengthOffset bytes. The first byte is seedOffset*16+69, and each
        // later byte subtracts the next table entry and adds one, reading from index 16 -
        // 12*indexOffset onward.
        int counter = 15 - indexOffset*12;
        byte table[] = encodedBytes;
        int length = 26 - lengthOffset * 13;
        int seedByte = seedOffset * 16 + 69;
        byte returnByteArr[] = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = 0;
            seedByte = -last + seedByte + 1;
        } else {
            pos = 0;
        }
        while (true) {
            counter++;
            returnByteArr[pos] = (byte) seedByte;
            if (pos == last) {
                return new String(returnByteArr, 0);
            }
            pos++;
            seedByte = -table[counter] + seedByte + 1;
        }
    }

}
