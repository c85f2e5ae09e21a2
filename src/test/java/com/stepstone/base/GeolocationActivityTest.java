/*
 * Drives the location step of the first run: each test starts GeolocationActivity, lets the
 * shadowed geocoder answer or stay silent, and checks where the screen sends the person next.
 * openWithFix starts the screen, hands it a position, and runs the main looper until the progress
 * dialog closes, so the checks after it see the finished lookup. A found German address fills the
 * labels and, on confirm, saves the preferences and opens login and then the search. A country
 * without a label, a fix without an address and a switched-off provider all end at the country
 * list, which assertCountryListOpened checks by class and by the activityType extra.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first-run location setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class GeolocationActivityTest {

    /**
     * The application Robolectric builds for this test; screens are started against it and its
     * default preferences are read back from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lets a test switch a provider off before the screen starts, as the last test does
     * for GPS.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Opens the screen and hands it a fix, once the device's geocoder knows its address. */
    private GeolocationActivity openWithFix() {
        // The screen goes through create, start and resume before any fix exists, so the fix below
        // reaches a running screen.
        GeolocationActivity screen = (GeolocationActivity) Host.start(new Intent(app, GeolocationActivity.class));
        // The coordinates are handed over only after start; what they resolve to is the answer the
        // test set before calling this, or nothing once addresses is cleared.
        DeviceGeocoder.giveFix(52.52, 13.405);
        // idleUntil runs the main looper in 20 ms steps for up to 15 seconds until the progress
        // dialog has closed. Without this wait the checks could run before the lookup's result
        // reached the labels.
        Host.idleUntil(() -> !screen.defaultProgressDialog.isShowing());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertCountryListOpened() {
        Intent next = Host.nextStarted();
        assertEquals(CountryAndLanguageActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing extra fail this check as well as a wrong value.
        assertEquals(9, next.getIntExtra("activityType", 0));
    }

    @Test
    public void foundLocationIsConfirmedThenLoginThenSearch() {
        // DE is expected to come back as a labelled country; contrast the FR case below, which
        // skips the confirm step.
        DeviceGeocoder.answer("DE", "Berlin");
        GeolocationActivity screen = openWithFix();

        // The code DE is shown as Germany and the locality as the work place, while the language
        // shows English although the answer carried no language.
        assertEquals("Germany", text(screen, R.id.userLocation));
        assertEquals("Berlin", text(screen, R.id.userWorkLocation));
        assertEquals("English", text(screen, R.id.userLanguage));

        // Confirming stores the codes in lower case and clears isFirstStart; reading it with a
        // default of true makes the check fail if the key was never written.
        screen.findViewById(R.id.btn_setup_confirm).performClick();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("de", preferences.getString("countryPref", null));
        assertEquals("en", preferences.getString("languagePref", null));
        assertFalse(preferences.getBoolean("isFirstStart", true));
        // Login comes first, with isInitSetup set; the search screen starts only once login
        // reports back.
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isInitSetup", false));

        // Feeding RESULT_OK back for the login intent is what makes the screen open the search and
        // finish itself.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void countryWithoutLabelOpensCountryList() {
        // FR is not shown as a labelled country, so the country list opens straight after the
        // lookup.
        DeviceGeocoder.answer("FR", "Paris");
        openWithFix();

        assertCountryListOpened();
    }

    @Test
    public void fixWithoutAddressShowsNotFoundThenCountryList() {
        // With no addresses known, the fix still arrives but its lookup finds nothing.
        DeviceGeocoder.addresses.clear();
        GeolocationActivity screen = openWithFix();

        assertTrue(screen.defaultAlertDialog.isShowing());
        assertEquals(app.getString(R.string.alert_dialog_message_location_not_found),
                shadowOf(screen.defaultAlertDialog).getMessage().toString());
        // The list opens only after the neutral button is pressed and Host.pass(0) runs the posted
        // work without moving the looper's clock.
        screen.defaultAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.pass(0);
        assertCountryListOpened();
    }

    @Test
    public void providersOffOfferSettingsAndChangeOpensCountryList() {
        // With GPS switched off before start, the screen offers the location settings as it opens
        // instead of waiting for a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GeolocationActivity screen = (GeolocationActivity) Host.start(new Intent(app, GeolocationActivity.class));

        // The offer is not the screen's defaultAlertDialog, so it is read from Robolectric's
        // record of the latest alert dialog.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_obtain_location_title), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(0);
        // The positive button leads to the system's location source settings; only the intent's
        // action is compared.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());

        // Change still works after the offer was answered: it opens the country list and closes
        // the screen.
        screen.findViewById(R.id.btn_setup_change).performClick();
        assertCountryListOpened();
        assertTrue(screen.isFinishing());
    }
}
