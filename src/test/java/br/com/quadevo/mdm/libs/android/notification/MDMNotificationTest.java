/*
 * Drives MDMNotification from token registration through incoming pushes. The data map from push()
 * goes to processNotification, which shows a notification and posts a delivery pixel. Tapping it
 * opens MDMWebViewActivity; for a push without content shown in the foreground, that activity
 * finishes at once. Carousel clicks go through MDMCarouselReceiver and post interaction and open
 * pixels. Each test draws a fresh campaign id, so pixels() can pick out its own reports from all
 * the requests recorded for the report host.
 */
package br.com.quadevo.mdm.libs.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMCarousel;
import br.com.quadevo.mdm.libs.android.notification.receivers.MDMCarouselReceiver;
import stubserver.StubServer;

/** Push token, incoming pushes, the carousel and its clicks, the pixels and the web page. */
public class MDMNotificationTest extends MDMTestSupport {

    private static final String PAGE = "https://promo.mysdk.example/radio.html";
    private NotificationManager notifications;
    private String campaign;

    /**
     * Runs before each test. An empty process list means the app is not seen as running in the
     * foreground. Wi-Fi is switched on and a new campaign id is drawn.
     */
    @Before
    public void inBackgroundOnWifi() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        setWifi(true);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        campaign = UUID.randomUUID().toString();
    }

    /**
     * Builds the data map of a push with sender "mdm", title t, body b, campaign c and a content
     * JSON whose webView points at PAGE. gallery is inserted inside content just before its
     * closing brace, so it must be empty or start with a comma.
     */
    private Map<String, String> push(String gallery) {
        Map<String, String> data = new HashMap<>();
        data.put("sender", "mdm");
        data.put("t", "Promoção");
        data.put("b", "Ganhe ingressos");
        data.put("c", campaign);
        data.put("p", "7");
        data.put("iconLarge", "https://img.mysdk.example/icon.png");
        data.put("content", "{\"webView\":{\"title\":\"Promo\",\"url\":\"" + PAGE + "\"}" + gallery + "}");
        return data;
    }

    /** The item ids of the pixels of this test's campaign sent to a report path, in order. */
    private List<String> pixels(String path) throws Exception {
        List<String> items = new ArrayList<>();
        for (StubServer.Request request : StubServer.received("mdm-report.mysdk.example", path)) {
            JSONObject pixel = new JSONObject(request.body);
            if (campaign.equals(pixel.getString("campaign"))) {
                // Pixels without an itemId are listed as "-", as the non-carousel delivery and
                // open pixels are.
                items.add(pixel.optString("itemId", "-"));
            }
        }
        return items;
    }

    /**
     * The loop stops as soon as a notification is posted. After about five seconds (100 × 50 ms)
     * with none posted, get(0) throws.
     */
    private Notification waitForNotification() throws Exception {
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            settle();
        }
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * Reads the carousel state saved in the notification's tap intent and hands it, with the click
     * event number, straight to a new MDMCarouselReceiver. Callers fetch the current notification
     * again before each click, so the state read is the latest one.
     */
    private MDMCarousel clickCarousel(Notification notification, int event) throws Exception {
        MDMCarousel carousel = (MDMCarousel) shadowOf(notification.contentIntent).getSavedIntent()
                .getSerializableExtra(MDMCarouselNotification.CAROUSEL_SET_UP_KEY);
        new MDMCarouselReceiver().onReceive(context, new Intent(context, MDMCarouselReceiver.class)
                .putExtra(MDMCarouselNotification.EVENT_CAROUSEL_ITEM_CLICKED_KEY, event)
                .putExtra(MDMCarouselNotification.CAROUSEL_SET_UP_KEY, carousel));
        settle();
        return carousel;
    }

    @Test
    public void pushTokenIsRegisteredThenUnregistered() throws Exception {
        // start registers a token, stores it on the user and posts it to the /token/ path.
        // unregisterToken then sends DELETE to that path and clears the stored token.
        MDMNotification.start(context);
        settle();
        String token = MDMCore.getUser(context).getNotificationToken();
        assertNotNull(token);
        List<StubServer.Request> sent = StubServer.received("mdm-notification.mysdk.example", "/token/");
        assertEquals(token, new JSONObject(sent.get(sent.size() - 1).body).getString("token"));

        MDMNotification.unregisterToken(context);
        settle();
        sent = StubServer.received("mdm-notification.mysdk.example", "/token/");
        assertEquals("DELETE", sent.get(sent.size() - 1).method);
        assertEquals(null, MDMCore.getUser(context).getNotificationToken());
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheWebPage() throws Exception {
        // The sender value tells the pushes apart: "other" is rejected and "mdm" is accepted.
        assertFalse(MDMNotification.isMDMNotification(Collections.singletonMap("sender", "other")));
        assertTrue(MDMNotification.isMDMNotification(push("")));
        MDMNotification.processNotification(push(""), context);
        Notification notification = waitForNotification();

        assertEquals("Promoção", notification.extras.getString(Notification.EXTRA_TITLE));
        // One delivery pixel is sent for this campaign, without an item id.
        assertEquals(Collections.singletonList("-"), pixels("/deliver"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Building the activity from the tap intent replays the tap. The page shows the webView
        // title, loads PAGE with an adid query added, and one open pixel is posted.
        MDMWebViewActivity page = Robolectric.buildActivity(MDMWebViewActivity.class, tap).setup().get();
        settle();
        assertEquals("Promo", ((TextView) page.findViewById(R.id.mbhWebViewTitle)).getText().toString());
        String loaded = shadowOf((WebView) page.findViewById(R.id.mbhWebView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "?adid="));
        assertEquals(Collections.singletonList("-"), pixels("/open"));
    }

    @Test
    public void pushWithoutContentInTheForegroundShowsANotificationThatOpensTheApp() throws Exception {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(app));
        Map<String, String> data = push("");
        // Without content and with the app in the foreground, the tap intent still targets
        // MDMWebViewActivity, which finishes right away instead of showing a page.
        data.remove("content");
        MDMNotification.processNotification(data, context);
        Notification notification = waitForNotification();

        assertEquals("Ganhe ingressos", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(MDMNotification.isMDMNotification(push("")));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(MDMWebViewActivity.class, tap).setup().get().isFinishing());
    }

    @Test
    public void carouselRotatesWithTheArrowsAndOpensTheCenterItem() throws Exception {
        // The gallery has three items, a, b and c, and each click is checked through the item id
        // its interaction pixel carries.
        String gallery = ",\"gallery\":["
                + "{\"id\":\"a\",\"caption\":\"Vermelho\",\"url\":\"" + PAGE + "\",\"image\":\"https://img.mysdk.example/red.png\"},"
                + "{\"id\":\"b\",\"caption\":\"Verde\",\"url\":\"" + PAGE + "\",\"image\":\"https://img.mysdk.example/green.png\"},"
                + "{\"id\":\"c\",\"caption\":\"Azul\",\"url\":\"" + PAGE + "\",\"image\":\"https://img.mysdk.example/blue.png\"}]";
        MDMNotification.processNotification(push(gallery), context);
        Notification notification = waitForNotification();
        assertNotNull(notification.bigContentView);

        for (int i = 0; i < 3; i++) {
            clickCarousel(shadowOf(notifications).getAllNotifications().get(0), 2);
        }
        clickCarousel(shadowOf(notifications).getAllNotifications().get(0), 1);
        // right, right, right (wraps to the start), left (wraps to the end)
        assertEquals(java.util.Arrays.asList("b", "c", "a", "c"), pixels("/interaction"));

        // This click opens c, the item in the center after the moves above. One open pixel is sent
        // for it, the notification is removed, and the started MDMWebViewActivity carries that
        // item's caption as its title.
        clickCarousel(shadowOf(notifications).getAllNotifications().get(0), 4);
        assertEquals(Collections.singletonList("c"), pixels("/open"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(MDMWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Azul", MDMNotification.extractWebView(opened).getTitle());
    }
}
