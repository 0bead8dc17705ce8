/*
 * Two Robolectric tests against the stub server. The first puts a LordaTraWebView in an activity,
 * loads the page with a key and waits for the shadow to record the URL. It then fetches the page
 * with a plain URL connection and expects the ProxyServer total to grow. Replacing the content
 * view must leave http.proxyHost unset. The second starts ContentService with a url extra and
 * compares the saved file's length with the server's copy.
 */
package com.lordatra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lordatra.smi.ContentService;
import com.lordatra.smi.discovery.SdkState;
import com.lordatra.smi.net.ProxyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The web view control loads its page through an SDK session and ends it when detached. */
@RunWith(RobolectricTestRunner.class)
public class LordaTraWebViewTest {

    private static final String PAGE = "http://promo.mysdk.example/radio.html";

    @Test
    public void pageLoadsThroughTheSessionWhichEndsOnDetach() throws Exception {
        StubServer.start();
        SdkState.state = 1;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LordaTraWebView view = new LordaTraWebView(activity, null);
        activity.setContentView(view);

        view.startLoad(PAGE, "key-1", null);
        // The load completes asynchronously. The loop sleeps and drains the main looper up to 100
        // times, about two seconds, until the shadow reports a loaded URL.
        for (int i = 0; i < 100 && shadowOf(view).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

        // the app's HTTP stack now goes through the session's proxy, which counts the page
        long before = ProxyServer.getTotalBytes();
        // No proxy is passed, so the connection follows the JVM's default proxy selection, which
        // reads http.proxyHost. The count can rise only if the session set those properties.
        try (InputStream in = new URL(PAGE).openConnection().getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Promoção CCFM"));
        }
        for (int i = 0; i < 100 && ProxyServer.getTotalBytes() == before; i++) {
            Thread.sleep(20);
        }
        assertTrue(ProxyServer.getTotalBytes() > before);

        // Replacing the content view detaches the web view; the test expects that to end the
        // session and clear the proxy property.
        activity.setContentView(new FrameLayout(activity));
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void contentServiceFetchesTheFileItIsHanded() throws Exception {
        StubServer.start();
        // The test expects the fetched file under getFilesDir, named after the URL's last path
        // segment, red.png.
        Intent intent = new Intent().putExtra("url", "https://img.mysdk.example/red.png");
        ContentService service = Robolectric.buildService(ContentService.class, intent).create().startCommand(0, 1).get();
        File file = new File(service.getFilesDir(), "red.png");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        // exists() can turn true while the file is still being written, so a further 100 ms pause
        // comes before the lengths are compared.
        Thread.sleep(100);
        // The relative path resolves against the working directory the tests run from.
        assertEquals(new File("stubs/data/www/img.mysdk.example/red.png").length(), file.length());
    }
}
