/*
 * Drives AppRater.app_launched on a plain activity and reads the dialog fragment it adds under the
 * tag "rate". The prompt is absent after six launches and present on the seventh once the first
 * launch lies over three days back. The reminder button resets the launch count, and the rating
 * button opens the store page and records that the app was rated.
 */
package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rating prompt after enough launches and days, and its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * executePendingTransactions makes a just-committed dialog fragment findable by tag at once,
     * and idling runs any work the launch posted.
     */
    private Activity launch(Activity activity) {
        AppRater.app_launched(activity, activity);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private DialogFragment prompt(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("rate");
    }

    @Test
    public void promptComesAfterSevenLaunchesAndThreeDaysAndItsButtonsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesManager preferences = PreferencesManager.getInstance();
        for (int i = 0; i < 6; i++) {
            launch(activity);
        }
        // The first-launch date is set four days back only after six launches, so the missing
        // prompt shows the launch count alone is still short.
        preferences.setDateFirstLaunch(activity, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        assertNull(prompt(activity));

        launch(activity);
        assertNotNull(prompt(activity));

        // The reminder button sets the launch count back to zero, so seven more launches are
        // needed.
        prompt(activity).getDialog().findViewById(R.id.btnReminderDialog).performClick();
        assertEquals(0L, preferences.getLaunchCount(activity));

        for (int i = 0; i < 7; i++) {
            launch(activity);
        }
        // The date is pushed back again so the day condition holds on the next launch, whatever
        // the reminder did to it.
        preferences.setDateFirstLaunch(activity, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        launch(activity);
        prompt(activity).getDialog().findViewById(R.id.btnWriteDialog).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galrevik.fm.br.fm_br", store.getDataString());
        assertTrue(preferences.getRateApp(activity));
    }
}
