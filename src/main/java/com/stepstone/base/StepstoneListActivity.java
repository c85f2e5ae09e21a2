/*
 * Base list screen that reads the saved country and language, the current candidate and a service
 * host built from them, and prepares the action bar and shared alert and progress dialogs for
 * subclasses. Both onCreate and onResume reload these values, so changes made in the settings
 * screen apply on return. The options menu and the search key open the search, favorites, account
 * and settings screens, and subclasses can turn the menu group and custom search off. Start and
 * stop drive the IVW session, resume triggers Facebook install attribution, and trackEvent sends
 * page views to AppMeasurement.
 */
package com.stepstone.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.omniture.AppMeasurement;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Log;
import com.stepstone.base.services.AppTask;

import de.infonline.lib.IOLSession;

import java.util.Hashtable;

public class StepstoneListActivity extends SherlockListActivity implements ActionBar.OnNavigationListener{

	public AlertDialog defaultAlertDialog;
	public ProgressDialog defaultProgressDialog;
	protected AppTask oAppTask;
	protected SharedPreferences preferences;
	protected Intent intent;				
	/**
	 * Null when the launching intent carried no extras, so subclasses must check before reading
	 * from it.
	 */
	protected Bundle extras;
	protected Candidate candidate;
	protected int prevActivityId;
	/**
	 * Set to true only when the settings screen is opened from the menu.
	 */
	protected boolean toResume;
	
	protected boolean isContextMenuEnabled;
	protected boolean isCustomSearchEnabled;
	/**
	 * While true, trackEvent reports to the global account only and skips the per-country one.
	 */
	protected boolean isInitSetup;	
	
	private AppMeasurement appMeasurement;
	public String sSiteCountry;
	public String sCountryLanguage;
	public String sServiceHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		candidate = Candidates.getCandidate(getApplicationContext());
		
        preferences = PreferenceManager.getDefaultSharedPreferences(this);		
		sSiteCountry = preferences.getString("countryPref",
				getResources().getString(R.string.SettingsDefaultCountry));
		sCountryLanguage = preferences.getString("languagePref", "en");

		// The base URL resource is a format string filled with the environment first and the site
		// country second, so its placeholders must take them in that order.
		sServiceHost = String.format(getResources().getString(
				R.string.SettingsBaseUrl),
				getResources().getString(R.string.SettingsEnvirnoment),
				sSiteCountry);

		prevActivityId = 0; 
		toResume = false;
		isContextMenuEnabled = true;
		isCustomSearchEnabled = true;
		isInitSetup = false;

		// Window features must be requested before any content view is set, so this stays ahead of
		// subclasses' setContentView calls.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    getSupportActionBar();
		// The title-bar spinner starts hidden until a subclass shows it.
		setProgressBarIndeterminate(Boolean.FALSE);
		setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true); 
		getSupportActionBar().setDisplayShowTitleEnabled(true); 
				
		// The Builder constructor that takes a theme exists only from Honeycomb on, so older
		// devices get the custom white dialog.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			defaultAlertDialog = new AlertDialog.Builder(this,R.style.ProgressDialog).create();
		else
			defaultAlertDialog = new WhiteAlertDialog(this);
			

		defaultProgressDialog = new ProgressDialog(this,R.style.ProgressDialog);
		defaultProgressDialog.setInverseBackgroundForced(true);

		intent = getIntent();
		extras = intent.getExtras();

		oAppTask = new AppTask();
		
		
		appMeasurement = new AppMeasurement(getApplication());

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal = false;
		// With the menu disabled, group 0 is greyed out and false is returned, so the menu is not
		// shown at all.
		if ( !isContextMenuEnabled ){
			menu.setGroupEnabled(0, false);
		}
		else {
			retVal = super.onPrepareOptionsMenu(menu);
		}
		return retVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		Intent intent = null;
		int itemId = item.getItemId();

		if( itemId == R.id.menu_search ){
			
			intent = new Intent(this, JobSearchActivity.class);
			// SINGLE_TOP reuses the search screen when it is already on top instead of stacking a
			// second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else if( itemId == R.id.menu_favorites ){
			
			intent = new Intent(this, FavoritesActivity.class);
			// REORDER_TO_FRONT brings an existing instance forward rather than creating a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else if( itemId == R.id.menu_mystepstone ){
			
			intent = new Intent(this, MyStepstoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else if( itemId == R.id.menu_settings ){
			toResume = true;
			intent = new Intent(this, UserPreferenceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else if (itemId == android.R.id.home) {//Application Icon
			// The app icon closes this screen and returns to whatever is below it.
			retVal = false;
			finish();
	    }
		else {
			retVal = super.onOptionsItemSelected(item);
		}
			
		return retVal;
	}
	
	@Override
	protected void onResume() {
		// Values are refreshed before super.onResume, so subclasses that call super first already
		// see the new country, language and host.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sSiteCountry = preferences.getString("countryPref",
				getResources().getString(R.string.SettingsDefaultCountry));
		sCountryLanguage = preferences.getString("languagePref", "en");

		candidate = Candidates.getCandidate(getApplicationContext());
		
		sServiceHost = String.format(getResources().getString(
				R.string.SettingsBaseUrl),
				getResources().getString(R.string.SettingsEnvirnoment),
				sSiteCountry);

		trackFacebookAdsInstalls();

		super.onResume();
	}
	
	
	@Override 
	public boolean onSearchRequested(){
		
		boolean retVal = true;
		
		// Returning false with custom search on opens the job search screen and keeps the system
		// search dialog from showing; with it off, true is returned without starting anything.
		if ( isCustomSearchEnabled ) {
			
			retVal = false;
			
			Intent intent = new Intent(this, JobSearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			
		}
		
		return retVal;
		
	}


	// IVW session tracking with the InfOnline library
	@Override
	protected void onStart() {
		super.onStart();
		// Relies on preferences set in onCreate; an unset country is passed as an empty string.
		IvwManager.setIVWSession("de", preferences.getString("countryPref", ""));
		if (IvwManager.getIvwSessionStarted()){
			IOLSession.onActivityStart();
		}	
	}
	
	@Override
	protected void onStop() {
		// to send all cumulated tracks immediately to the server
		if (IvwManager.getIvwSessionStarted()){
			IOLSession.sendLoggedEvents();
			IOLSession.onActivityStop();
		}	
		super.onStop();
	}
	
		
	// Omniture SiteCatalyst tracking management
	protected void trackEvent( Hashtable<String, String> omnitureParams ){
		
		// Clears variables left by the previous track call so they are not sent again.
		appMeasurement.clearVars();

		// The caller's table is filled in place, so after the call it also holds the server,
		// account and eVar1 entries.
		omnitureParams.put("server", getResources().getString(R.string.SettingsSitecatalystServer));
        omnitureParams.put("debugTracking", Boolean.toString(false));
        omnitureParams.put("account", getResources().getString(R.string.SettingsSitecatalystAccountGlobal));
        // The country account is appended only when countryPref is exactly two characters and
        // setup is finished; a global account G and country "de" give "G," plus the formatted
        // account for "de".
        if ( preferences.getString("countryPref", "").length() == 2 && !isInitSetup ){
        	omnitureParams.put("account", omnitureParams.get("account") + "," + String.format(getResources().getString(R.string.SettingsSitecatalystAccount), sSiteCountry));
        }
        
		// A null candidate or an id of 0 or less counts as anonymous.
		if ( candidate != null && candidate.getCandidate_id() > 0 ){
			omnitureParams.put("eVar1", "logged-in");
		}
		else {
			omnitureParams.put("eVar1", "anonymous");
		}
		
		appMeasurement.track(omnitureParams);
	}

	
	
	private void trackFacebookAdsInstalls(){
		
		try {
			
			// Activation runs only when an attribution id is available; an IllegalStateException
			// from the SDK is logged and ignored.
			if (Settings.getAttributionId(getContentResolver()) != null) {
				AppEventsLogger.activateApp(this, getString(R.string.SettingsFacebookAppId));
			}
			
		} catch (IllegalStateException e){
			Log.d("Facebook Setting Exception again!");
		}
		
	}


	/**
	 * Wraps a bare page name into a fresh table and sends it through the full tracking path.
	 */
	protected void trackEvent( String sPageName ){
		
		Hashtable<String, String> omnitureParams = new Hashtable<String, String>();
		
		omnitureParams.put("pageName", sPageName);
		
		trackEvent( omnitureParams );

		
	}
	
	
	
	public void setContextMenuEnabled(boolean _isContextMenuEnabled) {
		this.isContextMenuEnabled = _isContextMenuEnabled;
	}

	public void setCustomSearchEnabled(boolean _isCustomSearchEnabled) {
		this.isCustomSearchEnabled = _isCustomSearchEnabled;
	}
}
