/*
 * Launch screen that routes the user. On a first start it clears temp_languagePref and opens
 * GeolocationActivity; otherwise it tracks the app start and opens job search, favorites or
 * MyStepstoneActivity, following the numeric id stored in defScreenPref. onResume always finishes
 * it, so it never stays in the back stack.
 */
package com.stepstone.base;

import android.content.Intent;
import android.os.Bundle;

import com.stepstone.base.Static.Static;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Hashtable;

public class InitActivity extends StepstoneActivity {

    /**
     * Start the setup on first start, otherwise open the configured first screen
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setContextMenuEnabled(false);
        super.setCustomSearchEnabled(false);

        if (firstTimeCheck()) {

            // The temporary language preference is reset to empty before setup begins.
            savePreferences("temp_languagePref", "");
            Intent intent = new Intent(this, GeolocationActivity.class);
            startActivity(intent);

        } else {       
                    
            // defScreenPref is stored as a string and parsed to an id, with the search screen as
            // the default; an id matching none of the cases below starts nothing.
            int firstScreenActivityId = Integer.parseInt(preferences.getString("defScreenPref", String.valueOf(Static.ID_ACTIVITY_SEARCH)));
     
            // Track application start
            Hashtable<String, String> trackData = new Hashtable<String, String>();
            trackData.put("pageName", "ApplicationStartup");
            // eVar59 carries the app version name returned by getVerionName.
            trackData.put("eVar59", getVerionName());
            trackEvent(trackData);

            switch (firstScreenActivityId) {

                case Static.ID_ACTIVITY_SEARCH:
                    finish();
                    startActivity(new Intent(this, JobSearchActivity.class));
                    break;

                case Static.ID_ACTIVITY_FAVORITES:
                    finish();
                    startActivity(new Intent(this, FavoritesActivity.class));
                    break;

                case Static.ID_ACTIVITY_DIRECT_MATCH:
                    finish();
                    startActivity(new Intent(this, MyStepstoneActivity.class));
                    break;
            }
        }
    }

    /**
     * On resume. End this activity
     */
    @Override
    protected void onResume() {

        // Finishing on every resume, including the first-start path, ends this screen once it has
        // handed over to the next one.
        finish();
        super.onResume();
    }

    /**
     * Check if it's first time (1st start of a fresh installation)
     * 
     * @return boolean
     */
    private boolean firstTimeCheck() {

        // A missing key counts as a first start; GeolocationActivity sets it to false on
        // confirmation.
        return preferences.getBoolean("isFirstStart", true);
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
