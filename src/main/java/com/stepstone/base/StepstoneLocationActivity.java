/*
 * Abstract base that adds a device location lookup to the base activity. executeObtainLocation
 * reads the allowed location providers: if neither GPS nor network is on, it offers the system
 * location settings; otherwise it starts MyLocation, shows the shared progress dialog and queues a
 * TASK_GET_LOCATION AppTask with this activity and the setup flag. The locationResult callback
 * stores the fix and sets hasLocation. Location failure during setup, or a country without a
 * label, sends the user to the country-and-language setup screen and finishes this one.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.stepstone.base.Static.Static;
import com.stepstone.base.model.MyLocation;
import com.stepstone.base.services.AppTask;

@SuppressLint("NewApi")
public abstract class StepstoneLocationActivity extends StepstoneActivity{

	public MyLocation oMyLocation;
	public EditText searchWhereEditText;
	public ImageButton obtainLocationButton;
	public Location myLocationData;
	public boolean hasLocation;
	public TextView userCountryTextView;
	public TextView userWorkLocationTextView;
	public AlertDialog obtainLocationDialog;
	protected String userCountry;
	protected String userLanguage;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		oMyLocation = new MyLocation();
		// A placeholder with an empty provider keeps myLocationData non-null before a fix arrives;
		// hasLocation tells the two apart.
		myLocationData = new Location("");
		hasLocation = false;
		
	}

	
	
	protected void executeObtainLocation(final boolean isInitSetup) {
        
        // The setting is a comma-separated list of provider names, such as "gps,network".
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // When the setting is null, neither a prompt nor a lookup happens.
        if (locationProviders == null) {
        } 
		else if (!locationProviders.contains("gps") && !locationProviders.contains("network")) {
			//Ask to activate
			
		
			new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alert_obtain_location_title))
				.setMessage(String.format(getResources().getString(R.string.alert_obtain_location),getResources().getString(R.string.SettingsAppName)))
				.setPositiveButton(
					getResources().getString(R.string.alert_obtain_location_button_settings), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// The request code tags the result returned from the system settings
							// screen.
							startActivityForResult(intent, Static.ID_ACTIVITY_ENABLE_LOCATION);
						}
					}
				)
				.setNegativeButton(
					getResources().getString(android.R.string.cancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling counts as a failure only during initial setup; otherwise
							// the dialog just closes.
							if ( isInitSetup )
								handleRetriveLocationFailed( true );
						}
					}
				)
				.show();
		
		
	 	} 
		else {
	        //Register location and show progress dialog	       
	
	         //Get Context
	         Context myContext = getApplicationContext();
	
	         //We call the class to get location
	         oMyLocation.getLocation(myContext, locationResult);
	    	 defaultProgressDialog.setMessage(getString(R.string.msg_obtaining_location));
	    	 defaultProgressDialog.show();

	    	 // The array holds this activity and then the setup flag, in the order the
	    	 // TASK_GET_LOCATION handler receives them.
	    	 new AppTask().execute(new AppTask.Payload(Static.TASK_GET_LOCATION, new Object[] { StepstoneLocationActivity.this, isInitSetup } ));
		}

	    
	}
	
	

	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
		public void gotLocation(Location _myLocationData){
			hasLocation = true;
			myLocationData = _myLocationData;
		}
	};

	
	
	public void setCountryLabel(String _userCountry){
		if ( userCountryTextView != null ){			
			try {
				userCountry = _userCountry;
				// A country such as "de" looks up the string country_de; an unknown code yields id
				// 0, getString throws and the catch routes to the unsupported-country path.
				int getResLabels = getResources().getIdentifier("country_" + _userCountry, "string", getPackageName());
				userCountryTextView.setText( getResources().getString(getResLabels) );
			}
			catch( Exception e ){
				handleNotSupportedCountry();
			}
		}
		
	}	
	
	
		
	public void handleRetriveLocationFailed( boolean _isInitSetup ){
		final boolean isInitSetup = _isInitSetup;
		defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
		defaultAlertDialog.setMessage(getText(R.string.alert_dialog_message_location_not_found));
		// Not cancelable, so the user must press OK; the shared dialog's neutral button is
		// replaced on each call.
		defaultAlertDialog.setCancelable(false);
		defaultAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,	getText(R.string.alert_dialog_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isInitSetup){
							Intent intent = new Intent(getApplicationContext(), CountryAndLanguageActivity.class);
							// NEW_TASK is required because the start uses the application context
							// rather than an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("activityType", Static.ID_ACTIVITY_SETUP_COUNTRY);
							startActivity(intent);
							// Finishing removes this screen so Back does not return to the failed
							// lookup.
							finish();
						}
					}
				});
		defaultAlertDialog.show();
		
	}

	
	
	public void handleNotSupportedCountry(){
		Intent intent = new Intent(	this, CountryAndLanguageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("activityType", Static.ID_ACTIVITY_SETUP_COUNTRY);
		// The setup screen receives the same activityType extra as the location-failure path.
		startActivity(intent);
		finish();
			
	}

	
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
