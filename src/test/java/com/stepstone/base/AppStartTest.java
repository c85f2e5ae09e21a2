/*
 * Robolectric tests of app start. Launching opens the splash, which shows the version and starts
 * InitActivity after Static.SPLASH_TIME, or at once on a touch, and finishes itself. A splash left
 * early starts nothing later. The IVW session started by the application's onCreate depends on the
 * stored country. Time is advanced and started intents are read through Host.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher starts the application and the splash, which hands over to InitActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenInit() {
        Activity splash = Host.launch();

        assertTrue(splash instanceof SplashActivity);
        assertNotNull(StepstoneVolley.getRequestQueue());
        // The splash shows the app's version name after a "Version" prefix.
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionName)).getText().toString());

        // Checking 100 ms before the deadline and again at it pins the delay to exactly
        // SPLASH_TIME: nothing is started early, and the hand-over happens on time.
        Host.pass(Static.SPLASH_TIME - 100);
        assertNull(Host.nextStarted());
        Host.pass(100);
        assertTrue(splash.isFinishing());
        assertEquals(InitActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void touchLeavesSplashAtOnce() {
        Activity splash = Host.launch();

        splash.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));

        // A touch leaves at once. The later check over a full SPLASH_TIME shows the timed
        // hand-over does not start InitActivity a second time.
        assertTrue(splash.isFinishing());
        assertEquals(InitActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Host.pass(Static.SPLASH_TIME);
        assertNull(Host.nextStarted());
    }

    @Test
    public void splashLeftBeforeItsTimeStartsNothingLater() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Going back and destroying the splash before its time must cancel the timed start, or the
        // delayed start would still fire after the screen is gone.
        Host.back(splash.get());
        splash.pause().stop().destroy();

        Host.pass(Static.SPLASH_TIME);
        assertNull(Host.nextStarted());
    }

    @Test
    public void ivwSessionStartsOnlyForGermany() {
        // Stopping any session left by an earlier start puts both flags in a known state before
        // the two onCreate calls.
        IvwManager.stopIVWSession();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("countryPref", "be").commit();
        // Rerunning the application's onCreate makes it read the country preference again: 'be'
        // starts no session, 'de' does.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(IOLSession.sessionRunning);
        assertFalse(IvwManager.getIvwSessionStarted());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("countryPref", "de").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(IOLSession.sessionRunning);
        assertTrue(IvwManager.getIvwSessionStarted());
    }
}
