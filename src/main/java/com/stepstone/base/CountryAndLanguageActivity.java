package com.stepstone.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.list.CountriesAdapter;
import com.stepstone.base.list.LanguagesAdapter;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Locale;

/**
 * Two-step first-run setup, choosing a country and then a language, before login; the step is
 * picked by the "activityType" extra.
 */
public class CountryAndLanguageActivity extends StepstoneListActivity {
	private TextView introTextView;
	private CountriesAdapter oCountriesAdapter;
	private LanguagesAdapter oLanguagesAdapter;
	// 9: country setup, 10: language setup
	private int activityType;
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.country_and_language);
        super.setContextMenuEnabled(false);
        super.setCustomSearchEnabled(false);
        
		intent = getIntent();
		// Falls back to country setup when the extra is absent; a missing extras bundle would
		// throw here.
		activityType  = intent.getExtras().getInt("activityType", Static.ID_ACTIVITY_SETUP_COUNTRY);

		// Set intro text view
		introTextView = (TextView)findViewById(R.id.intro);
		
		// Country setup
		if (activityType == Static.ID_ACTIVITY_SETUP_COUNTRY) {
			getSupportActionBar().setTitle(getText(R.string.tb_setup_country));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// set description
			introTextView.setText(R.string.pref_country_summary);
			
			// Get available countries
			String[] countriesLabels = getResources().getStringArray(R.array.countries_listValues);
			
			// With a single country the list is skipped entirely and this instance closes after
			// starting the language step.
			if(countriesLabels.length == 1) {
				// Only one country: select it and continue with language setup
				savePreferences("temp_countryPref", countriesLabels[0]);
				startCountryAndLanguageActivity();
				finish();
			} else {
				// Set adapter
				oCountriesAdapter= new CountriesAdapter(this, R.layout.country_and_language_list_row, countriesLabels);
			
				// Add listener for click on item
			    AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, final long id) {	
						
						// Get selected object
						String selectedCountry = (String) adapterView.getItemAtPosition(position);

						// Save preferences
						savePreferences("temp_countryPref", selectedCountry);
						
						// Change to language setup
						startCountryAndLanguageActivity();
				    }
				};	
				// The adapter must be set before items can be clicked; each tap stores the choice
				// and starts a new language-step activity.
				setListAdapter(oCountriesAdapter);
				getListView().setOnItemClickListener(categoryItemListener);
			}
			
		} else if (activityType == Static.ID_ACTIVITY_SETUP_LANGUAGE) {
			// language setup
			
			getSupportActionBar().setTitle(getText(R.string.tb_setup_language));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// set description
			introTextView.setText(R.string.pref_language_summary);
			
			// check if language already set
			if(preferences.getString("temp_languagePref", "").length() > 0) {
				startLoginActivity();
			} else {
				// Get dynamic string array resource name depending on selected country
				String country = preferences.getString("temp_countryPref", getResources().getString(R.string.SettingsDefaultCountry));
				// Depends on a string array named after the country, such as languages_de;
				// getIdentifier returns 0 when none exists and getStringArray then throws.
				String languageResName = "languages_" + country;
				
				// Get string array id
				int getRes = getResources().getIdentifier(languageResName, "array", getPackageName());

				// Get languages array 
				String[] languages = getResources().getStringArray(getRes);

				// Set adapter
				oLanguagesAdapter= new LanguagesAdapter(this, R.layout.country_and_language_list_row, languages);
				
				// Add listener for click on item
				AdapterView.OnItemClickListener languageItemListener = new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, final long id) {	
						
						// Get selected objects
						String selectedLanguage = (String) adapterView.getItemAtPosition(position);	
						
						// Save selected language preference
						savePreferences("temp_languagePref", selectedLanguage);
						
						// Open login activity
						startLoginActivity();
				    }
				};	
				setListAdapter(oLanguagesAdapter);
				getListView().setOnItemClickListener(languageItemListener);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// SiteCatalyst
		setupSiteCatalyst();
	}
    
	/************************
	 * Helper methods
	 *************************/
	
	/**
	 * Save preferences 
	 * @param prefName
	 * @param newValue
	 */
	private void savePreferences(String prefName, String newValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(prefName, newValue);
		// commit writes synchronously, so the next activity reads the saved value.
		editor.commit();
	}
	
    /**
     * Send intent to continue with choosing language
     */
	private void startCountryAndLanguageActivity() {
		// Start language setup activity
		Intent intent = new Intent(this, CountryAndLanguageActivity.class);
		intent.putExtra("activityType", Static.ID_ACTIVITY_SETUP_LANGUAGE);
		// NEW_TASK is combined with preselecting the language before the activity starts, so the
		// new instance can see it in onCreate.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		detectSupportedLanguage();
		startActivity(intent);
	}
	
	/**
	 * Preselect the device language if the selected country offers it
	 */
	private void detectSupportedLanguage() {
		// Maps the device language to the codes used in the country arrays; Danish "da" is listed
		// as "dk".
		String supportedLang = "";
		
		if (Locale.getDefault().getLanguage().equals("da")) {
			supportedLang = "dk";
		} else {
			supportedLang =  Locale.getDefault().getLanguage();
		}
		
		// Get dynamic string array resource name depending on selected country
		String country = preferences.getString("temp_countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		String languageResName = "languages_" + country;
			
		// Get string array id
		int getCountryResLabels = getResources().getIdentifier(languageResName, "array", getPackageName());
	
		// Get languages array for the selected country
		String[] languages = getResources().getStringArray(getCountryResLabels);
			
		// Save device language if it exists in languages array
		for(String language : languages) {
			// Only an exact match is saved; otherwise temp_languagePref keeps whatever value it
			// held before.
			if(language.equals(supportedLang)) {
				savePreferences("temp_languagePref", language);
				break;
			}
		}
	}
	
	/**
	 * Save user's location preferences
	 */
	private void saveUserLocationPreferneces() {
		// Move temp preferences to real ones
		SharedPreferences.Editor editor = preferences.edit();
		// Copies the temp values into the live keys, using the default country and "en" when a
		// temp value is missing.
		editor.putString("countryPref", preferences.getString("temp_countryPref", getResources().getString(R.string.SettingsDefaultCountry)));
		editor.putString("languagePref", preferences.getString("temp_languagePref", "en"));
		
		// The country just put is read from its temp value, as the editor is not committed yet.
		String country = preferences.getString("temp_countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		preferences.getString("languagePref", "en");

		editor.putBoolean("isFirstStart", false);
		
		editor.commit();
		
		// Create dynamic ivwName	
		IvwManager.setIVWSession("de", country);
	}
	
	
	/**
	 * Start login activity
	 */
	private void startLoginActivity() {
		// Save user location preferences
		saveUserLocationPreferneces();
		
		Intent getCandidateIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
		getCandidateIntent.putExtra("isInitSetup", true);
		// NO_HISTORY keeps login off the back stack; the result still returns with request code 1.
		getCandidateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(getCandidateIntent, Static.ID_ACTIVITY_DO_LOGIN);
	}
	
	 /**
	  *  Setup site catalyst
	  */
	 private void setupSiteCatalyst() {
		 if(activityType == Static.ID_ACTIVITY_SETUP_COUNTRY) {
			 trackEvent("SetupCountry");
		 } else if(activityType == Static.ID_ACTIVITY_SETUP_LANGUAGE) {
			 trackEvent("SetupLanguage");
		 }
	 }
	 
	 
	 /********************************
		 * Activity result interface
		 *********************************/
		/**
		 * Activity results
		 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ==================
		// CANDIDATE ACTIVITY
		// ==================
		if (requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
			// Init starts whether login succeeded or was cancelled; only the candidate refresh and
			// the toast depend on success.
			if (resultCode == RESULT_OK) {
				// refresh candidate
				candidate = Candidates.getCandidate(getApplicationContext());
				
				Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();
			} 
			
			// start init activity
			Intent initIntent = new Intent(this, InitActivity.class);
			initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			initIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(initIntent);
					
			// finish it!!
			finish();
		}
			
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	 /**
	  * Log view appeared
	  */
	 @Override
	 protected void onStart() {
		 super.onStart();			
		 	
		// View appeared
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
		}
	 }
	 
	 /**
	  * Log view disappeared
	  */
	 @Override
	 protected void onStop() {	
		// View disappeared
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}
		super.onStop();
	 }	
}
