/*
 * Tapping a choice in LanguagesActivity sets the app's language and starts LoaderActivity again.
 */
package com.galrevik.fm.br.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.galrevik.fm.CCFMApplication;
import com.galrevik.fm.br.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a language sets it and starts the app again in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesActivityTest {

    @Test
    public void pickingSpanishRestartsTheAppInSpanish() {
        LanguagesActivity activity = Robolectric.buildActivity(LanguagesActivity.class).setup().get();
        // The content view's first child holds the choices; the one at index 1 is expected to be
        // Spanish.
        ViewGroup choices = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) choices.getChildAt(0)).getChildAt(1).performClick();

        assertEquals("es", CCFMApplication.getCurrentLanguage());
        assertEquals(LoaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
