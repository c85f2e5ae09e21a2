/*
 * Robolectric tests that links on the login and settings screens start ExternalPageActivity with
 * the right title and page URL. A page screen started without a URL shows an error dialog, and its
 * OK button closes the screen. The expected URLs show the pattern: the host root, a language path
 * segment on the Belgian register pages, then the event, deviceType=android and the lang
 * parameter.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's pages open in ExternalPageActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPageActivityTest {

    /**
     * Clicks a link, then starts the intent it produced, since Robolectric does not launch started
     * activities by itself.
     */
    private static Activity follow(Activity from, int linkId) {
        from.findViewById(linkId).performClick();
        return Host.start(Host.nextStarted());
    }

    private static String page(Activity screen) {
        // Reads from the web view's shadow the last URL it was asked to load, so no page is
        // fetched.
        return shadowOf((WebView) screen.findViewById(R.id.externalWebView)).getLastLoadedUrl();
    }

    @Test
    public void loginLinksOpenTheServicePages() {
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        Activity register = follow(login, R.id.btn_create_account);
        assertEquals("Create account", register.getActionBar().getTitle());
        // With no stored country or language, the page has no language segment and uses lang=en.
        assertEquals("https://localhost/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=en", page(register));

        Activity password = follow(login, R.id.retrievePassword);
        assertEquals("Retrieve password", password.getActionBar().getTitle());
        assertEquals("https://localhost/?event=CandidateLogin.doForgotten&deviceType=android&lang=en", page(password));
    }

    @Test
    public void belgianRegisterPageCarriesTheLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("countryPref", "be").putString("languagePref", "nl").commit();
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        // The Belgian register page carries the language both as a path segment and in lang.
        assertEquals("https://localhost/nl/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=nl",
                page(follow(login, R.id.btn_create_account)));
    }

    @Test
    public void settingsOpenRegisterAndAboutPages() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("countryPref", "be").putString("languagePref", "fr").commit();
        ListActivity settings = (ListActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), UserPreferenceActivity.class));

        // Positions 2 and 7 of the settings list are the register and about entries.
        shadowOf(settings.getListView()).performItemClick(2);
        Activity register = Host.start(Host.nextStarted());
        assertEquals("Create account", register.getActionBar().getTitle());
        assertEquals("https://localhost/fr/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=fr", page(register));

        shadowOf(settings.getListView()).performItemClick(7);
        Activity about = Host.start(Host.nextStarted());
        assertEquals("About us", about.getActionBar().getTitle());
        // Unlike the register page, the about page has no language segment even for Belgium, only
        // lang=fr.
        assertEquals("https://localhost/?event=iphone.aboutus&deviceType=android&lang=fr", page(about));
    }

    @Test
    public void noUrlShowsErrorWhoseOkCloses() {
        ExternalPageActivity screen = (ExternalPageActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), ExternalPageActivity.class));

        // Started with no URL extra, the screen opens its error dialog instead of a page.
        assertTrue(screen.defaultAlertDialog.isShowing());
        screen.defaultAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(0);
        assertTrue(screen.isFinishing());
    }
}
