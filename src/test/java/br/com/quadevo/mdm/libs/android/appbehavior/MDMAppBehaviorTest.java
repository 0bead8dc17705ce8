/*
 * Covers the consent dialog of the app-behaviour module. Accepting it grants permission and sends
 * exactly one installed-apps report; refusing it leaves the module without permission. The dialog
 * is shown on a fresh activity, and its buttons are pressed through the Robolectric dialog shadow.
 */
package br.com.quadevo.mdm.libs.android.appbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.quadevo.mdm.libs.android.MDMTestSupport;
import stubserver.StubServer;

/** The consent dialog, then the installed-apps report. */
public class MDMAppBehaviorTest extends MDMTestSupport {

    private Activity showConsent() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // An AppCompat theme is set before setup, because the support AlertDialog needs one.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        Activity activity = controller.setup().get();
        MDMAppBehavior.askPermissionCustom(activity, "Apps", "Podemos?", "Sim", "Não");
        // Idled so that the dialog is shown before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void consentStartsTheInstalledAppsReport() throws Exception {
        // Wi-Fi is connected before consent, the state in which this test expects the report to be
        // sent.
        setWifi(true);
        // Counted first, because earlier tests may already have sent reports.
        int reports = StubServer.received("mdm-ad.mysdk.example", "/mdm-ad/app/installedapps").size();
        showConsent();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the report be built and posted before the stub is checked.
        settle();

        assertTrue(MDMAppBehavior.hasPermissionToRun(context));
        List<StubServer.Request> sent = StubServer.received("mdm-ad.mysdk.example", "/mdm-ad/app/installedapps");
        // Exactly one new report follows the consent.
        assertEquals(reports + 1, sent.size());
        // of the apps the backend asks about, only this app is installed
        assertEquals("com.galrevik.fm.br", new JSONObject(sent.get(reports).body).getString("installed_apps"));
    }

    @Test
    public void refusingConsentKeepsTheModuleOff() {
        showConsent();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Checked right after the click, with no settle.
        assertFalse(MDMAppBehavior.hasPermissionToRun(context));
    }
}
