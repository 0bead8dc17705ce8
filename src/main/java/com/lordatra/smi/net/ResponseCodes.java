/*
 * Sends a JSON body by HTTP POST and returns the response body as UTF-8 text, whatever the status.
 * The request goes through the proxy host and port of the pushed server config when asked to. The
 * status of the latest call is kept in a static field, which getLastResponseCode reads. Both
 * methods are synchronized on the class, so a reader sees the code of a finished post, not one in
 * progress.
 */
package com.lordatra.smi.net;

import android.content.Context;

import com.lordatra.smi.discovery.SdkState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's JSON POST to its servers. The body of any answer is returned, error answers too, and
 * the status is kept for getLastResponseCode().
 */
public final class ResponseCodes {
    /**
     * -1 means no status was received: before the first call, and after a post that threw before
     * the server answered.
     */
    private static int lastResponseCode = -1;

    private ResponseCodes() {
    }

    /**
     * @param followRedirects whether redirects are followed
     * @param isProxy         whether to go through the proxy of the pushed server config
     */
    public static synchronized String post(Context context, String url, String body, boolean followRedirects, boolean isProxy) throws IOException {
        // Reset before anything can throw, so a failed connect or write leaves -1 rather than the
        // previous call's code.
        lastResponseCode = -1;
        // Without a server config, isProxy is ignored and the connection goes direct.
        Proxy proxy = isProxy && SdkState.serverConfig != null
                ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(SdkState.serverConfig.proxyHost(), SdkState.serverConfig.proxyPort()))
                : Proxy.NO_PROXY;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        try {
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            lastResponseCode = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the body is read from the error
            // stream. That stream can be null when there is no body, and then an empty string is
            // returned. A 3xx answer, when redirects are not followed, is read from the input
            // stream.
            InputStream in = lastResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }

    public static synchronized int getLastResponseCode() {
        return lastResponseCode;
    }
}
