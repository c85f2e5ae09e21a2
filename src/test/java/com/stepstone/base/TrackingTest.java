package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.omniture.AppMeasurement;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/** SiteCatalyst hits and the IVW session. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The hit of the given page that the screen sent when it started. */
    private static Hashtable<String, String> hitOf(Intent intent, String pageName) {
        AppMeasurement.hits.clear();
        Host.start(intent);
        for (Hashtable<String, String> hit : AppMeasurement.hits) {
            if (pageName.equals(hit.get("pageName"))) {
                return hit;
            }
        }
        throw new AssertionError("no hit of " + pageName + " in " + AppMeasurement.hits);
    }

    private static Intent search() {
        return new Intent(RuntimeEnvironment.getApplication(), JobSearchActivity.class);
    }

    @Test
    public void hitsCarryServerAccountsAndLoginState() {
        preferences.edit().putString("countryPref", "be").commit();
        Hashtable<String, String> search = hitOf(search(), "JobSearch");
        assertEquals("jobs.android", search.get("server"));
        assertEquals("jobsglobal,jobsbe", search.get("account"));
        assertEquals("anonymous", search.get("eVar1"));

        Host.logInAnna();
        assertEquals("logged-in", hitOf(search(), "JobSearch").get("eVar1"));

        Intent setupLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isInitSetup", true);
        assertEquals("jobsglobal", hitOf(setupLogin, "SetupToEnjoy").get("account"));

        preferences.edit().remove("countryPref").commit();
        assertEquals("jobsglobal", hitOf(search(), "JobSearch").get("account"));
    }

    @Test
    public void ivwSessionRunsForGermanyAndLogsViewsOnlyThen() {
        preferences.edit().putString("countryPref", "be").commit();
        Host.start(search());
        assertFalse(IOLSession.sessionRunning);
        assertFalse(IvwManager.getIvwSessionStarted());
        assertTrue(IOLSession.loggedEvents.isEmpty());

        preferences.edit().putString("countryPref", "de").commit();
        Host.start(search());
        assertTrue(IOLSession.sessionRunning);
        assertTrue(IOLSession.loggedEvents.toString(), IOLSession.loggedEvents.contains("ViewAppeared:home"));
        assertTrue(IOLSession.loggedEvents.contains("ViewAppeared:search"));

        preferences.edit().putString("countryPref", "dk").commit();
        Host.start(search());
        assertFalse(IOLSession.sessionRunning);
        assertTrue(IOLSession.loggedEvents.isEmpty());
    }
}
