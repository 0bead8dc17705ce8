/*
 * A demo with no assertions. It starts the stub server, sets the SDK state and creates an AppLog
 * session for the promo page. It then starts a ProxyServer bound to that session and fetches the
 * page through it as an HTTP proxy on 127.0.0.1. Finally it polls the static byte counter and
 * prints the total.
 */
package com.lordatra;

import com.lordatra.smi.discovery.SdkState;
import com.lordatra.smi.net.ProxyServer;
import com.lordatra.smi.tasks.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The lordatra SDK's local proxy as a web view session uses it: start it, fetch a page through it
 * and print the bytes it counted. Run: mvn -B test -Dtest=LordatraExample
 */
@RunWith(RobolectricTestRunner.class)
public class LordatraExample {

    @Test
    public void run() throws Exception {
        StubServer.start();
        SdkState.state = 1;
        String page = "http://promo.mysdk.example/radio.html";
        AppLog session = AppLog.create(RuntimeEnvironment.getApplication(), page, null, "example-key", true);
        ProxyServer proxy = new ProxyServer(session);
        // The port comes from bindPort before start2 begins serving; the fetch below connects to
        // that port.
        int port = proxy.bindPort();
        proxy.start2();
        System.out.println("Proxy listening on port " + port);

        try (InputStream in = new URL(page).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port))).getInputStream()) {
            System.out.println("Page: " + new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
        // Counting can finish after the response has been read. The loop polls up to 50 times with
        // 20 ms sleeps, about one second, and prints the total even if it is still 0.
        for (int i = 0; i < 50 && ProxyServer.getTotalBytes() == 0; i++) {
            Thread.sleep(20);
        }
        System.out.println("Bytes counted (with estimated TCP/IP overhead): " + ProxyServer.getTotalBytes());
        proxy.stop();
    }
}
