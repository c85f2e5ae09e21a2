/*
 * Shows the app's settings screen from an XML preference layout and adapts it to whether a stored
 * candidate with a positive id exists: logged-in users get a logout entry, others get login and
 * register entries. The chosen country drives the language list, the service host and the tracking
 * accounts. Changing it drops the stored candidate and restarts the activity with an isRefresh
 * extra, so onCreate reopens the country/language sub-screen. Clicks and screen views go through
 * trackEvent, and onStart/onStop report view visibility while a measurement session is active.
 */
package com.stepstone.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.omniture.AppMeasurement;
import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Log;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class UserPreferenceActivity extends SherlockPreferenceActivity {

	public static final int COUNTRY_LANGUAGE_SCREEN_POSITION_LOGGED_IN = 3;
	/**
	 * List position handed to onItemClick of the root screen to open the country/language
	 * sub-screen.
	 */
	public static final int COUNTRY_LANGUAGE_SCREEN_POSITION = 4;
	
	/**
	 * Reloaded in onCreate, in onResume and after a successful login; a positive candidate id is
	 * what every branch here treats as logged in.
	 */
	protected Candidate candidate;

	/**
	 * Read by onPrepareOptionsMenu and set to true in onCreate, so menu group 0 is disabled only
	 * if a subclass clears it.
	 */
	protected boolean isContextMenuEnabled;

	/**
	 * Host passed to new URL(...) for the about-us and registration pages; it is built once in
	 * onCreate from the environment and site country, so a country change reaches it only through
	 * the restart.
	 */
	public String sServiceHost;
	public String sSiteCountry;

	protected SharedPreferences preferences;

	private ListPreference prefCountry;
	private ListPreference prefLanguage;
	private Preference prefLogin;
	private Preference prefRegister;
	private Preference prefAboutUs;
	private PreferenceCategory myStepstoneCategory;
	private PreferenceScreen countryLanguagePrefScreen;
	private PreferenceScreen defScreenPref;
	protected PreferenceScreen mainPrefsScreen;

	private String protocol;
	protected StepstoneDbAdapter stepstoneDb;
	
	private AppMeasurement appMeasurement;

	protected boolean isRefresh;

	/**
	 * Set to true only when the settings menu item reopens this screen, and cleared in onCreate.
	 */
	protected boolean toResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True only when the country change listener below restarted this activity.
		isRefresh = getIntent().getBooleanExtra("isRefresh", false);

		getSupportActionBar().setTitle(R.string.tb_more);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		candidate = Candidates.getCandidate(getApplicationContext());

		addPreferencesFromResource(R.xml.preferences);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Falls back to the default country resource when no country has been stored yet.
		sSiteCountry = preferences.getString("countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		
		toResume = false;

		isContextMenuEnabled = true;

		sServiceHost = String.format(getResources().getString(R.string.SettingsBaseUrl), getResources().getString(R.string.SettingsEnvirnoment), sSiteCountry);

		prefCountry = (ListPreference) findPreference("countryPref");
		prefLanguage = (ListPreference) findPreference("languagePref");

		myStepstoneCategory = (PreferenceCategory) findPreference("myStepstoneCategory");
		countryLanguagePrefScreen = (PreferenceScreen) findPreference("CountryLanguagePrefScreen");
		defScreenPref = (PreferenceScreen) findPreference("defPrefScreen");

		prefLogin = (Preference) findPreference("prefLogin");
		prefRegister = (Preference) findPreference("prefRegister");
		prefAboutUs = (Preference) findPreference("prefAboutUs");

		/** Sitecatalyst Init */
		appMeasurement = new AppMeasurement(getApplication());
		
		// Captured before the login-state setup so the isRefresh branch can simulate a click on
		// the root list.
		mainPrefsScreen = getPreferenceScreen();

		// An empty string keeps the stored country and leaves the selected language unchanged.
		initializeLanguagePreferences("");

		if (candidate != null && candidate.getCandidate_id() > 0)
			initializeLoggedPreferences();
		else
			initializeNotLoggedPreferences();

		if (isRefresh) {
			// reopen the country/language sub-screen after a restart
			mainPrefsScreen.onItemClick(null, null, COUNTRY_LANGUAGE_SCREEN_POSITION, 0);
			isRefresh = false;
		}

		countryLanguagePrefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				trackEvent("CountryAndLanguage");
				return true;
			}
		});

		defScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				trackEvent("SettingsDefaultStartScreen");
				return true;
			}
		});

		prefCountry.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Rebuilds the language list for the new country and selects that country's first
				// language before the restart.
				initializeLanguagePreferences((String) newValue);
				
				// A stored candidate is deleted on any country change, so the user is logged out
				// after the restart.
				if (candidate != null && candidate.candidate_id > 0) {
					stepstoneDb = new StepstoneDbAdapter(getBaseContext());
					stepstoneDb.openForWrite();
					stepstoneDb.removeCandidate(candidate.candidate_id);
					stepstoneDb.close();
				}
				
				Intent refreshIntent = getIntent();
				// CLEAR_TOP together with finish() replaces this instance, and returning true lets
				// the framework store the new country so the restarted onCreate reads it.
				refreshIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				refreshIntent.putExtra("isRefresh", true);
				startActivity(refreshIntent);
				finish();
				return true;
			}
		});

		prefAboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Defaults to en when no language has been chosen; the value is appended as the
				// lang query parameter.
				String sSiteLanguage = preferences.getString("languagePref", "en");

				String url = "/?event=iphone.aboutus&deviceType=android";

				URL pageUrl = null;

				// Logged-in and anonymous users get the page over https, as it runs script.
				protocol = "https";

				try {
					pageUrl = new URL(protocol, sServiceHost, url + "&lang=" + sSiteLanguage);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				trackEvent("AboutUs");

				Intent intent = new Intent(UserPreferenceActivity.this, ExternalPageActivity.class);
				intent.putExtra("pageURL", pageUrl.toString());
				intent.putExtra("pageTitle", getString(R.string.tb_about_us));
				startActivityForResult(intent, Static.ID_ACTIVITY_EXTERNAL_PAGE);
				return true;
			}
		});

		findPreference("prefJobLocation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(UserPreferenceActivity.this, JobLocationActivity.class), Static.ID_ACTIVITY_SET_LOCATION);
				return true;
			}
		});
	}

	/**
	 * Activates Facebook app-event logging only when the SDK finds an attribution id; an
	 * IllegalStateException from the SDK is logged and ignored.
	 */
	private void trackFacebookAdsInstalls() {
		try {
			if (Settings.getAttributionId(getContentResolver()) != null)
				AppEventsLogger.activateApp(this, getString(R.string.SettingsFacebookAppId));
		} catch (IllegalStateException e) {
			Log.d("Facebook Setting Exception again!");
		}
	}

	protected void trackEvent(Hashtable<String, String> data) {
		/** Sitecatalyst */
		appMeasurement.clearVars(); 
		data.put("server", getResources().getString(R.string.SettingsSitecatalystServer));

		data.put("debugTracking", Boolean.toString(false));
		data.put("account", getResources().getString(R.string.SettingsSitecatalystAccountGlobal));
		// Only a stored two-letter country adds the country account. For example, with de stored,
		// account becomes the global account, a comma, then the country account formatted with
		// sSiteCountry.
		if (preferences.getString("countryPref", "").length() == 2) {
			data.put("account", data.get("account") + "," + String.format(getResources().getString(R.string.SettingsSitecatalystAccount), sSiteCountry));
		}

		// eVar1 records the login state using the same positive-id rule as the rest of the screen.
		if (candidate != null && candidate.getCandidate_id() > 0)
			data.put("eVar1", "logged-in");
		else
			data.put("eVar1", "anonymous");

		appMeasurement.track(data);
	}

	/**
	 * Wraps a page name in a fresh table, because the other overload writes its keys into the
	 * table it receives.
	 */
	protected void trackEvent(String event) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("pageName", event);
		trackEvent(data);
	}

	/**
	 * Fills the language list from resources keyed by country. An argument of exactly two
	 * characters overrides the stored country and also selects its first language; any other
	 * value, such as "", only rebuilds the lists. Example: country fr reads array languages_fr,
	 * and for each code c in it the display name comes from string language_c while c becomes the
	 * stored value. An empty array leaves the list untouched.
	 */
	public void initializeLanguagePreferences(String country) {
		String id;
		String country_id;
		String sCountry = preferences.getString("countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		if (country.length() == 2)
			sCountry = country;
		country_id = "languages_" + sCountry;
		int resid = getResources().getIdentifier(country_id, "array", getPackageName());
		CharSequence[] countries = getResources().getStringArray(resid);
		int i = countries.length;
		CharSequence[] entries = new CharSequence[i];
		CharSequence[] entryValues = new CharSequence[i];
		if (i > 0) {
			for (int index = 0; index < i; index++) {
				id = "language_" + countries[index];
				resid = getResources().getIdentifier(id, "string", getPackageName());
				entries[index] = getResources().getString(resid);
				entryValues[index] = countries[index];
			}

			prefLanguage.setEntries(entries);
			prefLanguage.setEntryValues(entryValues);
			if (country.length() == 2) {
				prefLanguage.setValue((String) countries[0]);
			}
		}
	}

	/**
	 * Turns the login entry into a logout entry: it removes the register row and installs a click
	 * listener that deletes the stored candidate and closes the screen. It runs again on every
	 * onResume while logged in.
	 */
	public void initializeLoggedPreferences() {
		myStepstoneCategory.removePreference(prefRegister);

		prefLogin.setTitle(getString(R.string.pref_logout_title));
		prefLogin.setSummary("");

		prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				stepstoneDb = new StepstoneDbAdapter(getBaseContext());
				stepstoneDb.openForWrite();
				stepstoneDb.removeCandidate(candidate.candidate_id);
				stepstoneDb.close();
				finish();
				return true;
			}
		});

	}

	/**
	 * Restores the register row and points the login entry at LoginActivity, whose successful
	 * result is handled in onActivityResult. The summary inserts the app name into the login
	 * summary text.
	 */
	public void initializeNotLoggedPreferences() {
		myStepstoneCategory.addPreference(prefRegister);
		prefLogin.setTitle(getString(R.string.pref_login_title));
		prefLogin.setSummary(String.format(getResources().getString(R.string.pref_login_summary), getResources().getString(R.string.SettingsAppName)));
		prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
				intentLogin.putExtra("isClosedAfterLogin", false);
				startActivityForResult(intentLogin, Static.ID_ACTIVITY_DO_LOGIN);
				return true;
			}
		});

		prefRegister.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				String sSiteLanguage = preferences.getString("languagePref", "en");
				String url = "/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=" + sSiteLanguage;

				URL pageUrl = null;
				// For the be site the language also prefixes the path: language fr gives
				// /fr/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=fr.
				if (sSiteCountry.compareToIgnoreCase("be") == 0) {
					String sSiteLanguageBE = preferences.getString("languagePref", "en");
					url = "/" + sSiteLanguageBE + url;
				}
				try {
					pageUrl = new URL("https", sServiceHost, url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(UserPreferenceActivity.this, ExternalPageActivity.class);
				intent.putExtra("pageURL", pageUrl.toString());
				intent.putExtra("pageTitle", getString(R.string.tb_create_account));
				startActivityForResult(intent, Static.ID_ACTIVITY_CREATE_ACCOUNT);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded here and followed by the login-state setup, so the rows reflect any candidate
		// stored or removed while this screen was in the background.
		candidate = Candidates.getCandidate(getApplicationContext());

		if (candidate != null && candidate.getCandidate_id() > 0)
			initializeLoggedPreferences();
		else
			initializeNotLoggedPreferences();

		trackFacebookAdsInstalls();
		// A Settings page hit is sent on every resume, not only the first.
		trackEvent("Settings");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login started from initializeNotLoggedPreferences; 2 is the
		// location settings entry.
		if (resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
			// Reloads the candidate that the login just stored before switching the rows to the
			// logged-in form.
			candidate = Candidates.getCandidate(getApplicationContext());
			initializeLoggedPreferences();
			Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();
		}

		if (resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_SET_LOCATION) {
			Toast.makeText(this, R.string.msg_successfully_saved_location, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent(this, JobSearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		// Returning false keeps the system search UI from opening, since JobSearchActivity has
		// already been started.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;

		// Returning false here keeps the menu from being shown at all while it is disabled.
		if (!isContextMenuEnabled)
			menu.setGroupEnabled(0, false);
		else
			result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_search) {
			Intent intent = new Intent(this, JobSearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (itemId == R.id.menu_favorites) {
			Intent intentFavorites = new Intent(this, FavoritesActivity.class);
			intentFavorites.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentFavorites);
		} else if (itemId == R.id.menu_mystepstone) {
			Intent intentMystepstone = new Intent(this, MyStepstoneActivity.class);
			intentMystepstone.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentMystepstone);
		} else if (itemId == R.id.menu_settings) {
			// The settings item reopens this same activity; REORDER_TO_FRONT brings an existing
			// instance forward instead of stacking a new one.
			toResume = true;
			Intent intentSettings = new Intent(this, UserPreferenceActivity.class);
			intentSettings.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentSettings);
		} else if (itemId == android.R.id.home) {
			finish();
			result = false;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// View events are logged only while IvwManager reports a started session.
		if (IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
	}
	
	@Override 
	protected void onStop() {
		if (IvwManager.getIvwSessionStarted()) {
			// Logged and flushed before super.onStop, under the same session check as onStart.
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
			IOLSession.sendLoggedEvents();
		}
		super.onStop();
	}
}
