package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The splash fetches the large banner once a day and shows it through the template. */
@RunWith(RobolectricTestRunner.class)
public class SplashBannerTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String bannerPage(Activity splash) {
        WebView banner = splash.findViewById(R.id.webview_splash);
        Host.idleUntil(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(banner).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        return page.data;
    }

    @Test
    public void bannerIsFetchedAndKeptForTheDay() {
        String page = bannerPage(Host.launch());

        String src = "http://localhost/images/banner-en-large.png";
        assertTrue(page, page.contains("<img src=\"" + src + "\""));
        assertEquals(src, preferences.getString("splashImageSrc_deen", null));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                preferences.getString("splashImageDate_deen", null));
    }

    @Test
    public void keptBannerOfTodayIsUsedWithoutAsking() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        preferences.edit().putString("splashImageSrc_deen", "http://localhost/images/kept.png")
                .putString("splashImageDate_deen", today).commit();

        assertTrue(bannerPage(Host.launch()).contains("http://localhost/images/kept.png"));

        preferences.edit().putString("splashImageDate_deen", "2001-01-01").commit();
        assertTrue(bannerPage(Host.launch()).contains("banner-en-large.png"));
    }
}
