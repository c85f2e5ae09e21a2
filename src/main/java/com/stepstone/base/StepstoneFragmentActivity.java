/*
 * Fragment-capable counterpart of the base activity, on SherlockFragmentActivity. On create and
 * each resume it derives country, language, candidate and sServiceHost from preferences and
 * resources, and exposes the same tracking, toast, menu and search handling. The same enable flags
 * change the shared menu and search key. It does no IVW session handling, and its default dialogs
 * are unthemed on every platform version.
 */
package com.stepstone.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.omniture.AppMeasurement;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.model.Log;
import com.stepstone.base.services.AppTask;

import java.util.Hashtable;

/**
 * Extends the fragment activity so screens hosting fragments get the shared menu, tracking and
 * preference setup.
 */
public class StepstoneFragmentActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	//Informationen zum Benutzer
	protected boolean isInitSetup;
	protected boolean toResume;
	protected int prevActivityId;
	

	//Informationen zur Umgebungsvariable
	public String sServiceHost, sSiteCountry, sCountryLanguage;
	
	//Datenbankanbindung
	protected StepstoneDbAdapter stepstoneDb;
	protected SharedPreferences preferences;
	
	protected Candidate candidate;
	
	/* intent handling */
	protected Intent intent;
	protected Bundle extras;
	
	/* Application Tasks */
	protected AppTask oAppTask;
	
	protected boolean isContextMenuEnabled, isCustomSearchEnabled;
	public AlertDialog defaultAlertDialog;
	public ProgressDialog defaultProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		candidate = Candidates.getCandidate(getApplicationContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sSiteCountry = preferences.getString ( "countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		sCountryLanguage = preferences.getString("languagePref", "en");
		
		// Formats the base URL resource with the environment and then the country.
		sServiceHost = String.format(getResources().getString(R.string.SettingsBaseUrl), getResources().getString(R.string.SettingsEnvirnoment),sSiteCountry);
		prevActivityId = 0;
	
		toResume = false;
		isContextMenuEnabled = true;
		isCustomSearchEnabled = true;
		isInitSetup = false;
		
		/* Display Progress Bar */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar();
		setProgressBarIndeterminate(Boolean.FALSE);
		setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		// Unlike the non-fragment base, the action bar is used without a null check.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		// Plain, unthemed dialogs for every platform version.
		defaultAlertDialog = new AlertDialog.Builder(this).create();
		defaultProgressDialog = new ProgressDialog(this);
		
		/* intent */
		intent = this.getIntent(); 
		extras = intent.getExtras();
		
		/* App Task */
		oAppTask = new AppTask();
		
		// Needed before any trackEvent call.
		appMeasurement = new AppMeasurement(this.getApplication());
	}
	
	@Override
	protected void onResume() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sSiteCountry = preferences.getString ( "countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		sCountryLanguage = preferences.getString("languagePref", "en");
			
		candidate = Candidates.getCandidate(getApplicationContext());
		
		sServiceHost = String.format(getResources().getString(R.string.SettingsBaseUrl), getResources().getString(R.string.SettingsEnvirnoment),sSiteCountry);
		trackFacebookAdsInstalls();
		super.onResume();
	}
	
	private AppMeasurement appMeasurement;
	/**
	 * Underlying method for tracking and sending data to SiteCatalyst
	 */
	protected void trackEvent(Hashtable<String, String> hashData){
		appMeasurement.clearVars();
		hashData.put("server", getResources().getString(R.string.SettingsSitecatalystServer));
		hashData.put("debugTracking", Boolean.toString(false));
		hashData.put("account", getResources().getString(R.string.SettingsSitecatalystAccountGlobal));
		
		// The country account is added only for a stored two-letter countryPref outside initial
		// setup; an unset preference keeps just the global account.
		if ((preferences.getString("countryPref", "")).length() == 2 && !isInitSetup) {
			hashData.put("account", hashData.get("account")+","+String.format(getResources().getString(R.string.SettingsSitecatalystAccount), sSiteCountry));
		}
	
		// Logged-in only when the candidate exists and its id is above zero.
		if (candidate != null && candidate.getCandidate_id() > 0) {
			hashData.put("eVar1", "logged-in");
		} else {
			hashData.put("eVar1", "anonymous");
		}  
		appMeasurement.track(hashData);
	}
	/**
	 * Basic tracking function
	 */
	protected void trackEvent(String pageName){
		Hashtable<String, String> hashdata = new Hashtable<String, String>();
		hashdata.put("pageName", pageName);
		trackEvent(hashdata);
	}
	
	/**
	 * Skips activation when no attribution id is found; an IllegalStateException is logged and
	 * swallowed.
	 */
	private void trackFacebookAdsInstalls(){
		try {
			if (Settings.getAttributionId(getContentResolver()) != null) {
				AppEventsLogger.activateApp( this, getString(R.string.SettingsFacebookAppId));
			}
		} catch (IllegalStateException isE){
			Log.d("Facebook Setting Exception again!");
		}
	}
	
	public void setContextMenuEnabled(boolean enabled) {
		isContextMenuEnabled = enabled;
	}
	
	public void setCustomSearchEnabled(boolean enabled) {
		isCustomSearchEnabled = enabled;
	}
	
	public void showToast ( String message ) { 
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
	
		return true;
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When the menu is disabled, group 0 is turned off and false keeps the menu hidden.
		boolean result = false;
		if (!isContextMenuEnabled) {
			menu.setGroupEnabled(0, false);
		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Handle item selection
		
		Intent mIntent;
		int itemId = item.getItemId();
		// Search opens single-top; favorites, MyStepstone and settings reorder an existing
		// instance to the front.
		if (itemId == R.id.menu_search) {
			mIntent = new Intent(this, JobSearchActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		} else if (itemId == R.id.menu_favorites) {
			mIntent = new Intent(this, FavoritesActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
		} else if (itemId == R.id.menu_mystepstone) {
			mIntent = new Intent(this, MyStepstoneActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
		} else if (itemId == R.id.menu_settings) {
			toResume = true;
			mIntent = new Intent(this, UserPreferenceActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
		} else if (itemId == android.R.id.home) {
			// Home finishes this activity and returns false.
			finish();
			result = false;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onSearchRequested() {
		boolean result;
		// With custom search on, the search key launches JobSearchActivity; off, it returns true
		// without launching anything.
		if (isCustomSearchEnabled) {
			Intent mIntent = new Intent(this, JobSearchActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override 
    public ActionBar getSupportActionBar() {
        return getSherlock().getActionBar();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return getSherlock().startActionMode(callback);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }
}
