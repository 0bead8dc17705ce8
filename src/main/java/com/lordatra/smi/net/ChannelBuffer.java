/*
 * Keeps one 4096-byte direct buffer that carries bytes read from a socket channel until they are
 * written out, switching between the FILLING and DRAINING states. read() fills the buffer, passes
 * an estimated traffic size with the priority in its lowest bit to ProxyServer.enqueue, then flips
 * the buffer for draining. write() sends what remains and goes back to FILLING only once every
 * byte has gone out, so each successful read has to be followed by writes until the buffer is
 * empty.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

final class ChannelBuffer {
    private static final int BUFFER_SIZE = 4096;
    private boolean highPriority = false;

    private final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

    private BufferState state = BufferState.FILLING;
    
    private static final byte[] encodedTable = { 70, -47, 29, 53, 66, 23,
			-5, -15, 14, -83, 84, -5, -79, 83, -8, 9, -84, 66, 23, -5, -15,
			14, -83, 70, 12, -3, -2, -77, 83, -8, 9, -84, -5, -9, 11, 0, -11,
			5, -7, -71, -13, -4, 3, -68 };

    
    private static int limit = 96;

    public ChannelBuffer(boolean highPriority) {
        this.highPriority = highPriority;
    }
    
    public final boolean isReading() {
        return state == BufferState.DRAINING;
    }

    public final boolean isIdle() {
        return state == BufferState.FILLING;
    }

    public final int read(SocketChannel channel) throws IOException {
        int read = channel.read(buffer);
        // End of stream is turned into ClosedChannelException so that callers see a closed peer as
        // an IO failure; a zero-byte read leaves the state unchanged.
        if (read == -1) {
            throw new ClosedChannelException();
        }
        String message = decode(encodedTable[13] - 1,encodedTable[34],36) + read + decode(encodedTable[35],encodedTable[35],-encodedTable[40]) + channel.socket().getLocalPort();

        if (read > 0) {
            // Example: 3000 bytes gives 3000 / 1412 = 2, so (2 + 1) * 136 = 408 is added, making
            // 3408; this estimate, not the raw count, is what gets enqueued and returned.
            read += (read / 1412 + 1) * 136; // estimated TCP/IP overhead
            if (highPriority) read = read | 1; // set the lowest bit for high prio
            else read = read & ~1; // and clear it for normal prio
            ProxyServer.enqueue(read);
            ((Buffer) buffer).flip();
            state = BufferState.DRAINING;
        }
        return read;
    }

    public final void write(SocketChannel channel) throws IOException {
        String message = decode(87, -encodedTable[38],-encodedTable[38]<<2) + buffer.remaining()
                + decode(encodedTable[35],-encodedTable[26],encodedTable[35]) + channel.socket().getLocalPort();
        channel.write(buffer);

        // A partial write keeps DRAINING and the buffer position, so the next write call continues
        // where this one stopped.
        if (buffer.remaining() == 0) {
            ((Buffer) buffer).clear();
            state = BufferState.FILLING;
        }

    }
    
    private static String decode(int seed, int lengthOffset, int indexOffset) {
		byte[] buffer = encodedTable;
		// Length is 16 - lengthOffset. Reads start at index indexOffset + 4.
		int n = -1 * lengthOffset + 16;
		// With a computed length of 0 the first store into dst throws, and a negative length
		// throws NegativeArraySizeException.
		byte[] dst = new byte[n];
		int i = seed + 32;
		int j = indexOffset + 4;
		int k = 0;

		while (true) {
			dst[k] = (byte) i;
			if (k == n - 1) {
				break;
			}

			i += buffer[j++];
			k++;
		}

		return new String(dst, 0);
	}
}
