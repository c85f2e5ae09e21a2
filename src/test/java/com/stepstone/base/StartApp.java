package com.stepstone.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.stepstone.base.Static.Static;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host as the launcher does (mvn -q test -Dtest=StartApp): the launcher
 * activity, then every activity the app starts, until the first-run location screen shows. Each
 * screen is printed and saved under target/screens/. The job-service stand-in runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        WebView banner = screen.findViewById(R.id.webview_splash);
        try {
            Host.idleUntil(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        } catch (AssertionError noBanner) {
            System.out.println("(no banner came from the service)");
        }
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
        for (WebView web : Host.views(screen, WebView.class)) {
            ShadowWebView page = shadowOf(web);
            System.out.println("   web page: " + (page.getLastLoadDataWithBaseURL() != null
                    ? page.getLastLoadDataWithBaseURL().data.replaceAll("\\s+", " ") : page.getLastLoadedUrl()));
        }
        if (!screen.isFinishing()) {
            System.out.println("   saved: " + Host.saveScreen(screen, name));
        }
    }
}
