/*
 * Lets the user type a location or obtain it from the device, then confirm it, building on
 * StepstoneLocationActivity. Save returns RESULT_OK with an empty Intent, except during initial
 * setup, where an empty field is refused with a dialog. In initial setup, onCreate also commits
 * the temporary country and language preferences, clears the first-start flag and launches
 * LoginActivity for a result. onActivityResult goes on to InitActivity after a successful login,
 * and after a return from the location settings screen it either retries locating or handles the
 * country as not supported. Tracking is sent on resume, start and stop.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

@SuppressLint("NewApi")
public class JobLocationActivity extends StepstoneLocationActivity {

	private Button saveLocationButton;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

			setContentView(R.layout.job_location);

			getSupportActionBar().setTitle(getText(R.string.tb_joblocation));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Fields such as intent, isInitSetup, searchWhereEditText, obtainLocationButton,
			// preferences and defaultAlertDialog are inherited from the location base activity.
			intent = getIntent();
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				// The flag stays false when the extra is missing, so a normal launch behaves as
				// the settings screen.
				isInitSetup = extras.getBoolean("isInitSetup", false);
			}

			searchWhereEditText = (EditText) findViewById(R.id.searchWhere);

			//save button on click listener
			saveLocationButton = (Button) findViewById(R.id.btn_location_submit);
			saveLocationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty location is blocked only during initial setup; from the settings
					// screen, saving with empty text still returns RESULT_OK.
					if (searchWhereEditText.getText().toString().trim().length() == 0 && isInitSetup) {
						
						defaultAlertDialog.setMessage(getText(R.string.msg_obtaining_location_invalid));
						defaultAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getText(R.string.alert_dialog_ok_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						});
						defaultAlertDialog.show();
					}
					else {
						
						// send result	
						Intent intent = new Intent();

						// The result Intent carries no extras; the caller receives only RESULT_OK.
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			obtainLocationButton = (ImageButton) findViewById(R.id.btn_obtain_location);
			obtainLocationButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					setSupportProgressBarIndeterminateVisibility(true);
					executeObtainLocation(false);
				}
			});

			// first start: save location preferences and start registration
			if (isInitSetup) {
				// This runs during onCreate, before the user interacts, and NO_HISTORY keeps the
				// login screen off the back stack once it is left.
				saveUserLocationPreferneces();
				
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isInitSetup", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, Static.ID_ACTIVITY_DO_LOGIN);
			}
	}
	
	private void saveUserLocationPreferneces() {
		
		SharedPreferences.Editor editor = preferences.edit();

		// The temporary country and language choices become the permanent ones, falling back to
		// the app's default country and "en".
		editor.putString("countryPref", preferences.getString("temp_countryPref", getResources().getString(R.string.SettingsDefaultCountry)));
		editor.putString("languagePref", preferences.getString("temp_languagePref", "en"));

		userCountry = preferences.getString("countryPref", getResources().getString(R.string.SettingsDefaultCountry));
		userLanguage = preferences.getString("languagePref", "en");

		// The first-start flag is cleared in the same commit, which writes synchronously.
		editor.putBoolean("isFirstStart", false);
		editor.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setupSiteCatalyst();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful login moves on, and CLEAR_TOP with finish leaves InitActivity in place
		// of this screen; a cancelled login leaves the user here.
		if (resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
			
			candidate = Candidates.getCandidate(getApplicationContext());
			Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();

			//start search screen
			Intent intent = new Intent(this, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
			startActivity(intent);
			finish();

		} else if (resultCode == RESULT_CANCELED  && requestCode == Static.ID_ACTIVITY_ENABLE_LOCATION) {

			// Situation when user returned from Location settings
			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider != null) {
				// The allowed-providers string is checked by length: an empty or null value means
				// no provider is enabled and leads to handleNotSupportedCountry, while any
				// non-empty value retries locating.
				switch (provider.length()) {

					case 0:
						// GPS and Network location is disabled
						handleNotSupportedCountry();
						break;
					default:
						// GPS or Network location is enabled
						executeObtainLocation(false);
						break;
				}
			} else {
				// GPS and Network location is disabled
				handleNotSupportedCountry();
			}

		}
	}

	private void setupSiteCatalyst() {

		// The page name sent depends on whether the screen is part of initial setup or opened from
		// settings.
		if (isInitSetup) {
			trackEvent("SetupFavoriteLocation");

		}
		else {
			trackEvent("LocationSettings");
		}

	}
	
	
	protected void onStart() {
		// The IVW appeared and disappeared events are logged only while an IVW session has been
		// started.
		super.onStart();

		// IVW tracking: view appeared
		if(IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
	}

	protected void onStop() {
		
		// IVW tracking: view disappeared
		if(IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewDisappeared);

		super.onStop();
	}
}
