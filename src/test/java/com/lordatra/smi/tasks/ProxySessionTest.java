/*
 * Runs the local ProxyServer end to end. An AppLog session is created for the sponsored page, its
 * byte limit is set to 600, and the page is fetched through the proxy over http and https. The
 * static byte total must pass the limit and the private flaggedBytes must stay 0. An ASSERT-level
 * "Data limit exceeded" log and a limit_reached event must appear, and after stop the port must
 * refuse connections.
 */
package com.lordatra.smi.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Log;

import com.lordatra.smi.SmiSdk;
import com.lordatra.smi.discovery.SdkState;
import com.lordatra.smi.net.ProxyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The local proxy forwards a client's requests, counts the bytes and raises the limit alarm. */
@RunWith(RobolectricTestRunner.class)
public class ProxySessionTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        SdkState.state = 1;
    }

    /**
     * Opens the URL through the given proxy with a 10 s read timeout and returns the whole body
     * decoded as UTF-8. The stream closes through try-with-resources, and I/O errors propagate to
     * the test.
     */
    static String fetch(String url, Proxy proxy) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds, and returns quietly whether or
     * not the condition held. Callers assert afterwards.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void proxyForwardsCountsAndRaisesTheLimitAlarm() throws Exception {
        AppLog log = AppLog.create(context, "http://promo.mysdk.example/radio.html", null, "key-1", true);
        assertEquals(AppLog.STATE_SESSION, log.getState());
        // Set after the session exists and before any traffic, low enough that the two fetches
        // exceed it. It is reset to 0 at the end of the test.
        AppLog.limitBytes = 600;
        ProxyServer server = new ProxyServer(log);
        int port = server.bindPort();
        server.start2();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));

        assertTrue(fetch("http://promo.mysdk.example/radio.html", proxy).contains("Promoção CCFM"));
        waitFor(() -> ProxyServer.getTotalBytes() > 0);
        // Counting lags the response, so the total is captured only after it rises. The https wait
        // then needs the total to go above this captured value.
        long plain = ProxyServer.getTotalBytes();
        // An https URL through an HTTP proxy makes HttpURLConnection send CONNECT and tunnel TLS,
        // so this fetch exercises the proxy's tunnel path.
        assertTrue(fetch("https://promo.mysdk.example/radio.html", proxy).contains("Promoção CCFM"));
        waitFor(() -> ProxyServer.getTotalBytes() > plain);
        assertTrue(ProxyServer.getTotalBytes() > 600);
        // the connections' traffic is normal priority, whatever the parity of its sizes
        java.lang.reflect.Field flagged = ProxyServer.class.getDeclaredField("flaggedBytes");
        flagged.setAccessible(true);
        assertEquals(0L, flagged.getLong(null));
        // Waits until a log line exists under the tag and the static limitReached flag is set,
        // then scans all lines for the ASSERT-level message.
        waitFor(() -> !ShadowLog.getLogsForTag(SmiSdk.TAG).isEmpty() && AppLog.limitReached);

        boolean alarm = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SmiSdk.TAG)) {
            alarm |= item.type == Log.ASSERT && item.msg.equals("Data limit exceeded");
        }
        assertTrue(alarm);
        assertTrue(AppLog.events.contains("limit_reached"));

        server.stop();
        // the workers release the listening socket as they end
        waitFor(() -> {
            // A successful connect means the port still listens, so the condition stays false; a
            // refused connect ends the wait.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return false;
            } catch (java.io.IOException refused) {
                return true;
            }
        });
        // Checked again after the wait, because waitFor does not fail by itself.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("the proxy still listens after stop");
        } catch (java.io.IOException expected) {
            // closed
        }
        // Restores the static limit so later sessions are not held to 600 bytes.
        AppLog.limitBytes = 0;
    }
}
