/*
 * Runs once when the application process starts. It sets up the shared Volley helper, then starts
 * TestFlight with a token chosen by package name. Next it creates the IVW tracking session and
 * starts it only when the stored countryPref preference is "de" in any letter case, then hands
 * that started flag to IvwManager.
 */
package com.stepstone.base.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.stepstone.base.Static.Static;
import com.stepstone.base.ivw.IvwManager;
import com.testflightapp.lib.TestFlight;

import de.infonline.lib.IOLSession;

public class StepstoneApplication  extends Application{

    @Override
    public void onCreate() {
        // Framework setup comes first; init runs before the tracking session so Volley and
        // TestFlight are ready from the start.
        super.onCreate();
        init();
        initIVWTrackingSession();
    }

    private void init(){
        StepstoneVolley.init(this);
        if(getApplicationInfo().packageName.equalsIgnoreCase("com.stepstone.itjobbank"))
                TestFlight.takeOff(this, "YOUR_ITJOBBANK_TESTFLIGHT_TOKEN");
        else
                TestFlight.takeOff(this, "YOUR_TESTFLIGHT_TOKEN");
    }

    private void initIVWTrackingSession() {
        boolean IVWSessionStarted = false;
        IOLSession.initIOLSession(this, Static.IVW_ANDROID_ACCOUNT );

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext() );
        // A missing preference yields "", which fails the check below, so a first launch does not
        // start the session.
        String langCode = prefs.getString("countryPref", "");
        if ( "de".equalsIgnoreCase( langCode ) ) {
            IOLSession.startSession();
            IVWSessionStarted = true;
        }
        IvwManager.saveIVWSessionState( IVWSessionStarted );
    }
}
