package com.stepstone.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.stepstone.base.data.Candidates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceActivityTest {

    private static PreferenceActivity open() {
        return (PreferenceActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), UserPreferenceActivity.class));
    }

    /** Taps the row at the position in the settings' list (categories count as rows). */
    private static void tap(PreferenceActivity settings, int position) {
        shadowOf(settings.getListView()).performItemClick(position);
    }

    /** Chooses a value in a list preference, as its dialog does. */
    private static void choose(PreferenceActivity settings, String key, String value) {
        ListPreference preference = (ListPreference) settings.findPreference(key);
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void loginEntryLogsInThenOut() {
        PreferenceActivity settings = open();
        tap(settings, 1);
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Host.logInAnna();
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.pref_logout_title), settings.findPreference("prefLogin").getTitle());
        assertEquals(settings.getString(R.string.msg_successfully_logged_in), ShadowToast.getTextOfLatestToast());

        tap(settings, 1);
        assertNull(Candidates.getCandidate(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void countryChangeLogsOutAndReopensCountryAndLanguage() {
        Host.logInAnna();
        PreferenceActivity settings = open();

        choose(settings, "countryPref", "be");
        ListPreference language = (ListPreference) settings.findPreference("languagePref");
        assertArrayEquals(new CharSequence[] { "French", "Dutch" }, language.getEntries());
        assertArrayEquals(new CharSequence[] { "fr", "nl" }, language.getEntryValues());
        assertEquals("fr", language.getValue());
        assertNull(Candidates.getCandidate(settings));
        assertTrue(settings.isFinishing());

        PreferenceActivity again = (PreferenceActivity) Host.start(Host.nextStarted());
        assertTrue(((PreferenceScreen) again.findPreference("CountryLanguagePrefScreen")).getDialog().isShowing());
    }

    @Test
    public void startScreenIsStoredAndFollowed() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirstStart", false).commit();
        choose(open(), "defScreenPref", "8");

        Host.start(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
        assertEquals(MyStepstoneActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutUsIsSecureWhenLoggedIn() {
        Host.logInAnna();
        PreferenceActivity settings = open();
        tap(settings, 6);
        Activity about = Host.start(Host.nextStarted());
        assertEquals("https://localhost/?event=iphone.aboutus&deviceType=android&lang=en",
                shadowOf((WebView) about.findViewById(R.id.externalWebView)).getLastLoadedUrl());
    }

    @Test
    public void locationSettingsEntryOpensLocationAndToastsItsSave() {
        PreferenceActivity settings = open();
        tap(settings, 6);
        Intent location = Host.nextStarted();
        assertEquals(JobLocationActivity.class.getName(), location.getComponent().getClassName());

        shadowOf(settings).receiveResult(location, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.msg_successfully_saved_location), ShadowToast.getTextOfLatestToast());
    }
}
