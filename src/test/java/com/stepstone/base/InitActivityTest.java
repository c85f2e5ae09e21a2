/*
 * Starts InitActivity against the default preferences and checks which screen it forwards to: the
 * location setup while isFirstStart is unset, otherwise the screen stored in defScreenPref, with
 * the search as the default. routeTo asserts that InitActivity finishes itself and returns the
 * class name of the start it requested.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.omniture.AppMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** InitActivity routes a first start to the setup and later starts to the saved screen. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private String routeTo() {
        Activity init = Host.start(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
        assertTrue(init.isFinishing());
        return Host.nextStarted().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensLocationSetup() {
        // A leftover temporary language must be emptied on a first start; the check expects an
        // empty string, not a removed key, which would read as the default null.
        preferences.edit().putString("temp_languagePref", "nl").commit();

        assertEquals(GeolocationActivity.class.getName(), routeTo());
        assertEquals("", preferences.getString("temp_languagePref", null));
    }

    @Test
    public void laterStartsOpenTheSavedScreen() {
        preferences.edit().putBoolean("isFirstStart", false).commit();
        // Clearing the recorded hits first makes index 0 the startup page this start sends.
        AppMeasurement.hits.clear();
        assertEquals(JobSearchActivity.class.getName(), routeTo());
        assertEquals("ApplicationStartup", AppMeasurement.hits.get(0).get("pageName"));

        // Preferences persist within a test, so each later routeTo sees the value committed just
        // before it; the stored values 4 and 8 select these two screens.
        preferences.edit().putString("defScreenPref", "4").commit();
        assertEquals(FavoritesActivity.class.getName(), routeTo());

        preferences.edit().putString("defScreenPref", "8").commit();
        assertEquals(MyStepstoneActivity.class.getName(), routeTo());
    }
}
