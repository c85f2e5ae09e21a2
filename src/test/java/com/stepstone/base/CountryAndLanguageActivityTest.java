/*
 * Robolectric tests of the first-run lists, which one activity shows in two modes chosen by the
 * activityType extra. Picking a country stores it as a temporary preference and opens the language
 * list for that country. Picking a language commits country and language, clears the first-start
 * flag and opens the login in initial-setup mode. Cancelling that login leads to InitActivity.
 * When the device locale matches the chosen country, the language step takes it without asking.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The first-run country and language lists. */
@RunWith(RobolectricTestRunner.class)
public class CountryAndLanguageActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences of the test application, where the screens store their
     * choices.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Value 9 opens the country list; the country step itself asks for 10, which opens the
     * language list.
     */
    private static ListActivity open(int activityType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryAndLanguageActivity.class);
        return (ListActivity) Host.start(intent.putExtra("activityType", activityType));
    }

    private static String row(ListView list, int position) {
        // Each row is built through the adapter with no recycled view, so its text can be read
        // without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.itemValue)).getText().toString();
    }

    @Test
    public void countryThenLanguageThenLoginThenInit() {
        ListActivity countries = open(9);
        ListView list = countries.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Germany", row(list, 0));
        assertEquals("Belgium", row(list, 1));
        assertEquals("Denmark", row(list, 2));
        // Each country row also carries an icon drawable.
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon)).getDrawable());

        shadowOf(list).performItemClick(1);
        // The country is held only under temp_countryPref until a language is picked; countryPref
        // is written together with the language at the next step.
        assertEquals("be", preferences.getString("temp_countryPref", null));
        Intent languageStep = Host.nextStarted();
        assertEquals(10, languageStep.getIntExtra("activityType", 0));

        ListActivity languages = (ListActivity) Host.start(languageStep);
        assertEquals(2, languages.getListView().getAdapter().getCount());
        // Belgium offers two languages in this order, so position 1 is Dutch and stores 'nl'.
        assertEquals("French (Belgium)", row(languages.getListView(), 0));
        assertEquals("Dutch (Belgium)", row(languages.getListView(), 1));

        shadowOf(languages.getListView()).performItemClick(1);
        assertEquals("be", preferences.getString("countryPref", null));
        assertEquals("nl", preferences.getString("languagePref", null));
        assertFalse(preferences.getBoolean("isFirstStart", true));
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isInitSetup", false));

        // A login cancelled during setup still moves on to InitActivity and closes the language
        // list.
        shadowOf(languages).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(InitActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void deviceLanguageOfTheCountryIsTakenWithoutAsking() {
        Locale device = Locale.getDefault();
        // With a German device locale, choosing Germany lets the language step take 'de' by
        // itself; the previous default is restored in finally so other tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            shadowOf(open(9).getListView()).performItemClick(0);
        } finally {
            Locale.setDefault(device);
        }
        // Starting the language step is enough: it forwards straight to the login without any
        // click.
        Host.start(Host.nextStarted());

        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("de", preferences.getString("countryPref", null));
        assertEquals("de", preferences.getString("languagePref", null));
    }
}
