package br.com.quadevo.mdm.libs.android.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.MDMInitializable;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import stubserver.StubServer;

/** M1: start everything and the backend handshake (init, act, app). */
public class MDMBundleTest extends MDMTestSupport {

    @Test
    public void startRunsTheHandshakeAndCallsBack() throws Exception {
        final List<String> finished = new ArrayList<>();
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
        String sent = StubServer.received("mdm-start.mysdk.example", "/init/").get(0).body;
        assertEquals("com.galrevik.fm.br", new JSONObject(sent).getString("appId"));
        assertNotNull(user.getEuid());
        assertNotNull(user.getPuid());
    }

    @Test
    public void handshakeAnswersEveryWaitingCallerAndCachesAct() throws Exception {
        final List<Boolean> answers = new ArrayList<>();
        PermissionResponse response = new PermissionResponse() {
            @Override
            public void onFinished(Boolean result) {
                answers.add(result);
            }
        };
        int actCalls = StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v2/act").size();
        MDMCore.askBackendPermissionToStartService(context, response);
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();
        MDMCore.askBackendPermissionToStartService(context, response);
        settle();

        assertEquals(3, answers.size());
        assertFalse(answers.contains(false));
        // act is asked once, then answered from the 24 h cache
        assertEquals(actCalls + 1, StubServer.received("mbh-ad.mysdk.example", "/mbh-ad/v2/act").size());
    }
}
