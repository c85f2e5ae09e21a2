/*
 * Checks that each base screen class wires the options menu, Up and the search key the same way,
 * and that the splash and the country-and-language screen have neither. For each base, every menu
 * item is selected in turn and Host.nextStarted reads back the activity it started. Up is selected
 * last because it finishes the screen, which ends that pass of the loop.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The options menu, Up and the search key of the base screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSearchKeyTest {

    /**
     * Each class is opened bare, with no extras.
     */
    private static final Class<?>[] BASES = { StepstoneActivity.class, StepstoneListActivity.class,
            StepstoneFragmentActivity.class, UserPreferenceActivity.class };

    private static Activity open(Class<?> type) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String next() {
        return Host.nextStarted().getComponent().getClassName();
    }

    @Test
    public void baseScreensMenuOpensEachScreenUpClosesSearchKeySearches() {
        for (Class<?> base : BASES) {
            Activity screen = open(base);
            Menu menu = Host.optionsMenu(screen);
            // A true answer from onPreparePanel means the options menu is offered on this screen.
            assertTrue(base.getSimpleName(), screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
            // Takes any start made while the screen opened, so each next() below reads the start
            // that the menu caused.
            Host.nextStarted();

            Host.select(screen, menu, R.id.menu_search);
            assertEquals(JobSearchActivity.class.getName(), next());
            Host.select(screen, menu, R.id.menu_favorites);
            assertEquals(FavoritesActivity.class.getName(), next());
            Host.select(screen, menu, R.id.menu_mystepstone);
            assertEquals(MyStepstoneActivity.class.getName(), next());
            Host.select(screen, menu, R.id.menu_settings);
            assertEquals(UserPreferenceActivity.class.getName(), next());

            // The search key returns false and starts the search screen itself.
            assertFalse(screen.onSearchRequested());
            assertEquals(base.getSimpleName(), JobSearchActivity.class.getName(), next());

            // A home item is added by hand so that Up can be selected. It must come last because
            // it finishes the screen.
            menu.add(0, android.R.id.home, 0, "Up");
            Host.select(screen, menu, android.R.id.home);
            assertTrue(base.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void splashAndSetupScreensHaveNoMenuNorSearch() {
        Intent country = new Intent().putExtra("activityType", 9);
        for (Activity screen : new Activity[] { Host.launch(),
                Host.start(new Intent(country).setClass(RuntimeEnvironment.getApplication(), CountryAndLanguageActivity.class)) }) {
            Host.nextStarted();
            Menu menu = Host.optionsMenu(screen);
            // Both screens refuse the panel and disable the search item. onSearchRequested returns
            // true here, yet nothing is started.
            assertFalse(screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
            assertFalse(menu.findItem(R.id.menu_search).isEnabled());
            assertTrue(screen.onSearchRequested());
            assertNull(Host.nextStarted());
        }
    }
}
