/*
 * Serves one client of a local HTTP proxy on a shared selector. Until the request head is
 * complete, readRequest gathers bytes in head. It then connects to the target host, forwards the
 * rewritten request or answers CONNECT, and registers the server socket under this same handler.
 * After that, acceptConnection moves data both ways through toServer and toClient and re-sets each
 * socket's interest. Any error flushes what is buffered and closes both sockets.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.tasks.AppLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * One client of the proxy. It reads the client's HTTP proxy request (an absolute-URI request, or
 * CONNECT for a tunnel), connects to the server it names, then pumps bytes both ways through two
 * ChannelBuffers, which count them.
 */
final class ClientConnection implements SelectorHandler {
    private static final int MAX_HEAD = 16384;

    private final SocketChannel client;
    private final AppLog owner;
    private final ByteBuffer head = ByteBuffer.allocate(MAX_HEAD);
    private final ChannelBuffer toServer = new ChannelBuffer(false);
    private final ChannelBuffer toClient = new ChannelBuffer(false);
    /**
     * Stays null while the request head is still being read; acceptConnection uses that to pick
     * its phase.
     */
    private SocketChannel server;
    private Selector selector;

    ClientConnection(SocketChannel client, AppLog owner) throws IOException {
        this.client = client;
        this.owner = owner;
        if (client != null) {
            client.configureBlocking(false);
        }
    }

    @Override
    public void register(Selector selector) {
        // Kept so readRequest can register the server socket later.
        this.selector = selector;
        try {
            client.register(selector, SelectionKey.OP_READ, this);
        } catch (Exception e) {
            close();
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void acceptConnection(SelectionKey key) {
        try {
            if (server == null) {
                readRequest();
            } else if (key.channel() == client) {
                if (key.isReadable() && toServer.isIdle()) {
                    toServer.read(client);
                }
                // isValid comes first because isWritable throws on a cancelled key.
                if (key.isValid() && key.isWritable() && toClient.isReading()) {
                    toClient.write(client);
                }
            } else {
                if (key.isReadable() && toClient.isIdle()) {
                    toClient.read(server);
                }
                if (key.isValid() && key.isWritable() && toServer.isReading()) {
                    toServer.write(server);
                }
            }
            // Each side is read only while the buffer it fills is idle, and written only while the
            // buffer toward it is reading, so neither socket is read faster than the other drains.
            if (server != null) {
                interest(client, toServer.isIdle(), toClient.isReading());
                interest(server, toClient.isIdle(), toServer.isReading());
            }
        } catch (IOException | RuntimeException e) {
            // one side closed, or the server could not be reached: hand on what is still held for the other side, then end
            flush(toClient, client);
            flush(toServer, server);
            close();
        }
    }

    private void readRequest() throws IOException {
        if (client.read(head) == -1) {
            throw new IOException("client closed");
        }
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
        String text = new String(head.array(), 0, head.position(), StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        // On an incomplete head, head keeps its bytes and the next read event appends to them.
        if (end < 0) {
            if (!head.hasRemaining()) {
                throw new IOException("request head too long");
            }
            return;
        }
        // A line with fewer than three parts, a bad URI or port, or a missing host throws a
        // RuntimeException, which acceptConnection catches before closing.
        String[] requestLine = text.substring(0, text.indexOf("\r\n")).split(" ");
        byte[] forward;
        String host;
        int port;
        if ("CONNECT".equals(requestLine[0])) {
            // lastIndexOf splits at the final colon: CONNECT example.com:443 gives host
            // example.com and port 443.
            int colon = requestLine[1].lastIndexOf(':');
            host = requestLine[1].substring(0, colon);
            port = Integer.parseInt(requestLine[1].substring(colon + 1));
            forward = new byte[0];
            writeFully(client, ByteBuffer.wrap("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
        } else {
            URI uri = URI.create(requestLine[1]);
            host = uri.getHost();
            port = uri.getPort() == -1 ? 80 : uri.getPort();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            // Runs from the first CRLF to the end of what was read, so the headers, the blank line
            // and any body bytes that came with them are forwarded too.
            String rest = text.substring(text.indexOf("\r\n"));
            forward = (requestLine[0] + " " + path + " " + requestLine[2] + rest).getBytes(StandardCharsets.ISO_8859_1);
        }
        // Connects in blocking mode, so the selector thread waits here; the request is written
        // before the socket switches to non-blocking.
        server = SocketChannel.open(new InetSocketAddress(host, port));
        writeFully(server, ByteBuffer.wrap(forward));
        server.configureBlocking(false);
        server.register(selector, SelectionKey.OP_READ, this);
    }

    private void interest(SocketChannel channel, boolean read, boolean write) {
        SelectionKey key = channel.keyFor(selector);
        if (key != null && key.isValid()) {
            key.interestOps((read ? SelectionKey.OP_READ : 0) | (write ? SelectionKey.OP_WRITE : 0));
        }
    }

    private static void writeFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    private static void flush(ChannelBuffer buffer, SocketChannel channel) {
        try {
            // Keeps writing until isReading turns false.
            while (channel != null && buffer.isReading()) {
                buffer.write(channel);
            }
        } catch (IOException e) {
            // the other side is gone too
        }
    }

    private void close() {
        for (SocketChannel channel : new SocketChannel[]{client, server}) {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
