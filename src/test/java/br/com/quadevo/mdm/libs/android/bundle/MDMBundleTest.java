/*
 * Exercises the bundle start and the backend handshake. One test starts with every module ignored
 * and checks the start callback, the user's state and the init request. Another asks for
 * permission several times and checks that each caller is answered while act is called only once.
 * The last one forces a cached denial and checks that start, track, token registration and push
 * handling still call back but send nothing and show no notification. It then checks that a failed
 * start answers false.
 */
package br.com.quadevo.mdm.libs.android.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMInitializable;
import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.http.RunOnTrackFinishes;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.notification.MDMNotification;
import stubserver.StubServer;

/** Start everything and the backend handshake (init, act, app). */
public class MDMBundleTest extends MDMTestSupport {

    @Test
    public void startRunsTheHandshakeAndCallsBack() throws Exception {
        // A list, so the test can also check that the callback ran exactly once.
        final List<String> finished = new ArrayList<>();
        // With every module ignored, only the core handshake runs.
        MDMBundle.ignoreAdModule();
        MDMBundle.ignoreAppBehaviorModule();
        MDMBundle.ignoreGeoBehaviorModule();
        MDMBundle.ignoreNotificationModule();
        MDMBundle.start(context, new MDMInitializable() {
            @Override
            public void onFinished() {
                finished.add("done");
            }
        });
        settle();

        assertEquals(1, finished.size());
        MDMUser user = MDMCore.getUser(context);
        assertTrue(user.isStarted());
        // The body of the first init request the stub received, whose appId must be this app's
        // package.
        String sent = StubServer.received("mdm-start.mysdk.example", "/init/").get(0).body;
        assertEquals("com.galrevik.fm.br", new JSONObject(sent).getString("appId"));
        assertNotNull(user.getEuid());
        assertNotNull(user.getPuid());
    }

    /** What the waiting callers and the other callbacks of a test were answered, in order. */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Shared by the tests below. It appends each permission answer to answers, so answers holds
     * the order of all callbacks. JUnit creates a new instance for each test, so the list starts
     * empty every time.
     */
    private final PermissionResponse response = new PermissionResponse() {
        @Override
        public void onFinished(Boolean result) {
            answers.add(result);
        }
    };

    @Test
    public void handshakeAnswersEveryWaitingCallerAndCachesAct() throws Exception {
        // Counted first, because other tests may already have called act.
        int actCalls = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v2/act").size();
        MDMCore.askBackendPermissionToStartService(context, response);
        // Two asks before settling, so the second one arrives while the first is still waiting.
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();
        // Asked again after settling, so this answer should come from the cache.
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();

        assertEquals(3, answers.size());
        assertFalse(answers.contains(false));
        // act is asked once, then answered from the 24 h cache
        assertEquals(actCalls + 1, StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v2/act").size());
    }

    @Test
    public void deniedPermissionStartsNoModuleAndSendsNothing() throws Exception {
        // A real handshake first creates and stores the user that is then changed.
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();
        // the backend's act answer, cached for a day, denies this app
        MDMUser user = MDMCore.getUser(context);
        user.setAct(false);
        user.setActDate(new Date());
        Database.save(context, user, MDMUser.class);
        // A location is available, so the geo module would have data to send if it ran.
        locate(-22.9, 10);
        int snapshots = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v1/behavior").size();
        int tracks = StubServer.received("mdm-ad.mysdk.example", "/mdm-ad/app").size();
        int tokens = StubServer.received("mdm-notification.mysdk.example", "/token/").size();

        MDMBundle.ignoreAdModule();
        MDMBundle.ignoreAppBehaviorModule();
        MDMBundle.ignoreNotificationModule();
        // Geo is the only module left on; it is the one that would send behaviour snapshots.
        MDMBundle.doNotIgnoreGeoBehaviorModule();
        MDMBundle.start(context, new MDMInitializable() {
            @Override
            public void onFinished() {
                answers.add("bundle");
            }
        });
        MDMCore.track(new RunOnTrackFinishes() {
            @Override
            public void onFinished(List<MDMAudience> audiences) {
                answers.add(audiences);
            }
        }, context);
        // The time makes the token differ from any token stored earlier.
        MDMNotification.registerToken("token-" + new Date().getTime(), context);
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("sender", "mdm");
        push.put("t", "Promo");
        MDMNotification.processNotification(push, context);
        settle();

        // The first ask ran before the denial and answered true. The bundle callback still runs,
        // and the track answers with no audiences.
        assertEquals(java.util.Arrays.asList(true, "bundle", Collections.emptyList()), answers);
        // No new snapshot, track or token request reached the stub, and no notification was shown
        // for the push.
        assertEquals(snapshots, StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v1/behavior").size());
        assertEquals(tracks, StubServer.received("mdm-ad.mysdk.example", "/mdm-ad/app").size());
        assertEquals(tokens, StubServer.received("mdm-notification.mysdk.example", "/token/").size());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // a user whose start failed within the day: the waiting caller is answered false
        user = MDMCore.getUser(context);
        // A start that failed today, which the handshake treats as a fresh result rather than an
        // expired one.
        user.setStarted(false);
        user.setStartedDate(new Date());
        Database.save(context, user, MDMUser.class);
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();
        // Only the last answer is checked; it comes from the ask just before it.
        assertEquals(false, answers.get(answers.size() - 1));
    }
}
