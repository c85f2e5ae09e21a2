/*
 * Base activity for the app's screens. On create, and again on every resume, it loads the country
 * and language preferences and the candidate, and builds sServiceHost from the base URL resource.
 * onCreate also sets up the action bar, progress indicator, default dialogs, intent extras,
 * AppTask and AppMeasurement. Subclasses use the tracking, connectivity, preference and toast
 * helpers. They switch isContextMenuEnabled and isCustomSearchEnabled to change how the shared
 * menu and search key behave. onStart and onStop open and close the IVW measurement session around
 * each visible period.
 */
package com.stepstone.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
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
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Log;
import com.stepstone.base.services.AppTask;

import de.infonline.lib.IOLSession;

import java.util.Hashtable;

public class StepstoneActivity extends SherlockActivity implements ActionBar.OnNavigationListener {
	//Informationen zum Benutzer
	protected boolean isInitSetup;
	/**
	 * Set true when settings are opened from the menu; nothing in this class reads it.
	 */
	protected boolean toResume;
	protected int prevActivityId;
	

	//Informationen zur Umgebungsvariable
	public String sServiceHost, sSiteCountry, sCountryLanguage;
	
	//Datenbankanbindung
	protected StepstoneDbAdapter stepstoneDb;
	/**
	 * Re-fetched on every resume along with the values derived from it.
	 */
	protected SharedPreferences preferences;
	
	/**
	 * May be null; trackEvent checks for that before reading the id.
	 */
	protected Candidate candidate;
	
	/* intent handling */
	protected Intent intent;
	/**
	 * Null when the launching intent carried no extras.
	 */
	protected Bundle extras;
	
	/* Application Tasks */
	protected AppTask oAppTask;
	
	/**
	 * Both default to true in onCreate; subclasses switch them off after calling super.onCreate.
	 */
	protected boolean isContextMenuEnabled, isCustomSearchEnabled;
	public AlertDialog defaultAlertDialog;
	public ProgressDialog defaultProgressDialog;
	
	/**
	 * requestWindowFeature must run before any content view is set, so subclasses have to call
	 * this before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		candidate = Candidates.getCandidate(getApplicationContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The country falls back to a resource default, the language to "en".
		sSiteCountry = preferences.getString ( "countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		sCountryLanguage = preferences.getString("languagePref", "en");
		
		// The base URL resource is a format taking the environment first and the country second.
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
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		
		// From Honeycomb on the dialog gets the ProgressDialog theme through the builder; older
		// devices use WhiteAlertDialog instead.
		defaultAlertDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?
				new AlertDialog.Builder(StepstoneActivity.this, R.style.ProgressDialog).create():
				new WhiteAlertDialog(StepstoneActivity.this);
				defaultProgressDialog = new ProgressDialog(this, R.style.ProgressDialog);
		defaultProgressDialog.setInverseBackgroundForced(true); 
		
		/* intent */
		intent = this.getIntent(); 
		extras = intent.getExtras();
		
		/* App Task */
		oAppTask = new AppTask();
		
		// Created last; trackEvent dereferences it, so tracking is only possible after onCreate.
		appMeasurement = new AppMeasurement(this.getApplication());
	}

	/**
	 * Rereading here lets changes made in UserPreferenceActivity take effect when the user
	 * returns.
	 */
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
		
		// Checks the raw stored countryPref, not sSiteCountry with its resource default. A stored
		// "de" appends a comma and the country account formatted with sSiteCountry; a never-set
		// preference (empty) keeps only the global account, as does initial setup.
		if ((preferences.getString("countryPref", "")).length() == 2 && !isInitSetup) {
			hashData.put("account", hashData.get("account")+","+String.format(getResources().getString(R.string.SettingsSitecatalystAccount), sSiteCountry));
		}
	
		// Only a candidate id above zero counts as logged-in; a null candidate or id 0 is
		// anonymous.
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
	 * Activates Facebook app events only when an attribution id exists; an IllegalStateException
	 * is logged and ignored, so onResume continues.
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
	
	protected boolean checkInternetConnection() {
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// All three checks must pass; the active network info is fetched anew for each.
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			Log.v("Internet Connection Not Present");
			return false;
		}
	}

	/**
	 * Commits synchronously, so the value is readable as soon as this returns.
	 */
	protected void savePreferences ( String key, String parameter) {
		
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, parameter);
        editor.commit();
	}
	
	/**
	 * No navigation item is handled here.
	 */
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
		boolean result = false;
		// When disabled, menu group 0 is turned off and false is returned, so the menu is not
		// shown.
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
		// Search reuses an instance already on top; favorites, MyStepstone and settings bring an
		// existing instance forward instead of stacking a new one.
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
		// When enabled, the search key opens JobSearchActivity and returns false; otherwise it
		// returns true and starts nothing here.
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
	
	/**
	 * Falls back to "1.0.0" if the package is not found; String.valueOf turns a null versionName
	 * into "null".
	 */
	protected String getVerionName() {	
		PackageInfo packageInfo;
		
		String version = "1.0.0";
	    try {
	         packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	         version = String.valueOf(packageInfo.versionName);
	    } catch (PackageManager.NameNotFoundException e) {}
	    
		return version;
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
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session is configured with "de" and the stored country (empty if never set) before
		// its started state is checked.
		IvwManager.setIVWSession("de", preferences.getString( "countryPref",""));
		if (IvwManager.getIvwSessionStarted())  {
			IOLSession.onActivityStart();
		}
	}

	@Override
	protected void onStop() {
		// Logged events are sent before the activity stop is reported, and both before
		// super.onStop.
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.sendLoggedEvents();
			IOLSession.onActivityStop();
		}
		super.onStop();
	}
}
