/*
 * Tests the location screen both on its own and as a step of the setup, chosen by the isInitSetup
 * extra that open passes. On its own, the screen can fill the place from a geocoded fix and
 * finishes with RESULT_OK on submit. In setup, it copies the temporary country and language into
 * place as it starts, clears isFirstStart and asks for login, and it meets an empty place with an
 * alert.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location settings, also a step of the first-run setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class JobLocationActivityTest {

    private static JobLocationActivity open(boolean setup) {
        return (JobLocationActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), JobLocationActivity.class)
                .putExtra("isInitSetup", setup));
    }

    private static EditText place(Activity screen) {
        return (EditText) screen.findViewById(R.id.searchWhere);
    }

    @Test
    public void typedOrLocatedPlaceIsSaved() {
        DeviceGeocoder.answer("DE", "Munich");
        JobLocationActivity screen = open(false);

        // The fix is given after the locate button is pressed, so the screen is already waiting
        // for it when it arrives.
        screen.findViewById(R.id.btn_obtain_location).performClick();
        DeviceGeocoder.giveFix(48.13, 11.58);
        Host.idleUntil(() -> place(screen).getText().toString().equals("Munich"));

        // A typed place replaces the located one; submitting it finishes the screen with
        // RESULT_OK.
        place(screen).setText("Hamburg");
        screen.findViewById(R.id.btn_location_submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void setupMovesTheChosenCountryInPlaceAndAsksForAPlace() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The temporary values chosen earlier in setup are what the screen copies into countryPref
        // and languagePref as it starts.
        preferences.edit().putString("temp_countryPref", "dk").putString("temp_languagePref", "dk").commit();
        JobLocationActivity screen = open(true);

        assertEquals("dk", preferences.getString("countryPref", null));
        assertEquals("dk", preferences.getString("languagePref", null));
        assertFalse(preferences.getBoolean("isFirstStart", true));
        // Login is requested as soon as the screen starts, before any place is entered.
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isInitSetup", false));

        // Submitting with the place left empty shows the alert and keeps the screen open.
        screen.findViewById(R.id.btn_location_submit).performClick();
        assertTrue(screen.defaultAlertDialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
