package com.stepstone.base;

import android.app.Activity;
import android.content.Intent;

import com.stepstone.base.Static.Static;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as the launcher does (mvn -q test -Dtest=StartApp): the launcher
 * activity, then every activity the app starts, until the first-run location screen shows. Each
 * screen is printed and saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        show(screen, 1);
        Host.pass(Static.SPLASH_TIME);

        int number = 2;
        while (!(screen instanceof GeolocationActivity)) {
            Intent next = Host.nextStarted();
            if (next == null) {
                throw new AssertionError(screen.getClass().getSimpleName() + " started no other screen");
            }
            screen = Host.start(next);
            show(screen, number++);
        }
    }

    private static void show(Activity screen, int number) throws Exception {
        String name = number + "-" + screen.getClass().getSimpleName();
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        System.out.println("   title: " + (screen.getActionBar() != null && screen.getActionBar().isShowing()
                ? screen.getActionBar().getTitle() : screen.getTitle()));
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        if (!screen.isFinishing()) {
            System.out.println("   saved: " + Host.saveScreen(screen, name));
        }
    }
}
