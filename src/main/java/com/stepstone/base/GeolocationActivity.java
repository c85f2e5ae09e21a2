/*
 * First-run setup screen that looks up the user's location, preselects a language from the device
 * locale and lets the user confirm or change these values. Location work is started through the
 * inherited executeObtainLocation, which fills the inherited country and work-location fields.
 * Confirming commits country, language and isFirstStart=false to preferences and opens login for a
 * result; only a successful login moves on to job search. Changing opens the country and language
 * screen and ends this one. When the user comes back from the location-enable request, the lookup
 * is retried only if some provider is allowed.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

@SuppressLint("NewApi")
public class GeolocationActivity extends StepstoneLocationActivity {

    private Button btnConfirmSetup;
    private Button btnChangeSetup;
    public TextView userLanguageTextView;

    /**
     * Set up the views and start obtaining the location
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.geolocation);
        super.setContextMenuEnabled(false);
        super.setCustomSearchEnabled(false);
        intent = getIntent();
        getSupportActionBar().setTitle(R.string.tb_geolocation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userCountryTextView = (TextView)findViewById(R.id.userLocation);
        userLanguageTextView = (TextView)findViewById(R.id.userLanguage);
        userWorkLocationTextView = (TextView)findViewById(R.id.userWorkLocation);

        try {
            // Pre-set language from the device locale
            userLanguage = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            // getIdentifier returns 0 when no string named language_<code> exists, and
            // getString(0) then throws, so the catch falls back to English; for example a locale
            // of "fr" without language_fr shows English.
            int getResLabels = getResources().getIdentifier("language_" + userLanguage, "string", getPackageName());
            userLanguageTextView.setText(getResources().getString(getResLabels));
        } catch (Exception e) {
            userLanguage = "en";
            userLanguageTextView.setText(R.string.language_en);
        }
        // The progress spinner is turned on before the location lookup starts.
        setSupportProgressBarIndeterminateVisibility(true);
        executeObtainLocation(true);
        
        // Declare buttons on geolocation activity
        btnConfirmSetup = (Button)findViewById(R.id.btn_setup_confirm);

        btnConfirmSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // First, update app settings with values from the geolocation activity
                SharedPreferences.Editor editor = preferences.edit();
                // isFirstStart=false makes InitActivity skip this setup on later launches, even if
                // the user leaves the login screen without logging in.
                editor.putString("countryPref", userCountry);
                editor.putString("languagePref", userLanguage);
                editor.putBoolean("isFirstStart", false);
                // commit writes the values synchronously, before the login screen is started.
                editor.commit();

                // Second, send click feedback to analytics
                trackEvent("SetupYourLocationConfirmation");

                // Third, start a login activity
                Intent myIntent = new Intent(GeolocationActivity.this, LoginActivity.class);
                myIntent.putExtra("isInitSetup", true);
                // NO_HISTORY keeps the login screen out of the back stack once the user leaves it.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(myIntent, Static.ID_ACTIVITY_DO_LOGIN);
            }
        });

        btnChangeSetup = (Button)findViewById(R.id.btn_setup_change);

        btnChangeSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), CountryAndLanguageActivity.class);
                intent.putExtra("activityType", Static.ID_ACTIVITY_SETUP_COUNTRY);
                startActivity(intent);
                // Finishing after the start means Back on the country screen does not return here.
                finish();
            }
        });
    }

    /**
     * If candidate logged in successfully, go to the search page
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful login moves on: the candidate is refreshed, job search is opened and
        // this setup screen is finished.
        if (resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
            
            candidate = Candidates.getCandidate(getApplicationContext());
            
            Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GeolocationActivity.this, JobSearchActivity.class);
            startActivity(intent);
            finish();
            
        } else if (resultCode == RESULT_CANCELED && requestCode == Static.ID_ACTIVITY_ENABLE_LOCATION) {
            
            // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers; for
            // example "gps,network" has length 11 and retries the lookup, while "" or null means
            // none are enabled.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            
            if (locationProviders != null) {
                
                switch (locationProviders.length()) {

                    case 0:
                        handleNotSupportedCountry();
                        break;

                    default:
                        executeObtainLocation(true);
                        break;
                }
            } else {
                handleNotSupportedCountry();
            }
        }
    }
    
    /**
     * Track fetching location
     */
    @Override
    protected void onResume() {
        
        // The fetching step is tracked each time this screen resumes, before super.onResume runs.
        trackEvent("SetupYourLocationFetching");
        super.onResume();
    }

    /**
     * Notify tracking engines that this activity becomes visible
     */
    @Override
    protected void onStart() {

        super.onStart();
        if (IvwManager.getIvwSessionStarted()) {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
        }
    }

    /**
     * Notify tracking engines that this activity is no longer visible
     */
    @Override
    protected void onStop() {
        
        if (IvwManager.getIvwSessionStarted()) {
            IOLSession.logEvent(IOLEventType.ViewDisappeared);
        }
        
        super.onStop();
    }    
}
