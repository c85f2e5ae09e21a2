/*
 * Tests the single-offer screen, both when a link opens it and when a list of offers is passed in,
 * and flings across the screen to swipe between offers. A link gives only an offer id, so the
 * screen loads that offer itself and leads back to the job search when there is none to show. When
 * a list is passed in, the intent also carries the search criteria, and swiping past the offers it
 * holds waits for more to be fetched. Loading runs in the background, so tests wait for
 * offerHTMLContent to fill or for the error dialog.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** One offer at a time, from a link or from a list of offers, swiped through. */
@RunWith(RobolectricTestRunner.class)
public class ShowOfferActivityTest {

    /**
     * Reads a text field from the view the switcher currently shows, that is, the current offer.
     */
    private static String shown(ShowOfferActivity screen, int id) {
        return ((TextView) screen.switcher.getCurrentView().findViewById(id)).getText().toString();
    }

    /** A quick horizontal fling across the screen, from fromX to toX. */
    private static void fling(ShowOfferActivity screen, float fromX, float toX) {
        // Down, move and up share one down time and span 40 ms at y 300, quick enough to count as
        // a fling.
        long start = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** The link as the system hands it to the app. */
    private static Intent link(String url) {
        // Asks the package manager which activity handles the link and names that component in the
        // intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        return link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    @Test
    public void linkOpensTheOfferFoundByItsId() {
        // Offer 5's fields and its listing HTML are shown once offerHTMLContent is filled.
        ShowOfferActivity screen = (ShowOfferActivity) Host.start(link("http://localhost/offer?id=5"));

        Host.idleUntil(() -> screen.offerHTMLContent.length() > 0);
        assertEquals("Java Architect", shown(screen, R.id.listingTitle));
        assertEquals("Atlas Data", shown(screen, R.id.listingCompany));
        assertEquals("Hamburg", shown(screen, R.id.listingLocation));
        assertEquals("2026-12-11", shown(screen, R.id.listingDate));
        WebView listing = screen.switcher.getCurrentView().findViewById(R.id.webview);
        assertTrue(Uri.decode(shadowOf(listing).getLastLoadData().data).contains("Atlas Data is hiring"));
        // A mailto link inside the listing becomes an email intent addressed to that address.
        shadowOf(listing).getWebViewClient().shouldOverrideUrlLoading(listing, "mailto:jobs@example.com");
        assertEquals("jobs@example.com", Host.nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The favorites icon on the page stores the offer under its id.
        screen.switcher.getCurrentView().findViewById(R.id.iconFavorites).performClick();
        StepstoneDbAdapter db = new StepstoneDbAdapter(screen).openForRead();
        assertTrue(db.existsFavorites(5));
        db.close();

        // Back from a linked offer leads to the job search.
        Host.back(screen);
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void linkWithoutAShowableOfferLeadsBackToTheSearch() {
        // A link with no id finishes the screen at once and starts the search.
        assertTrue(Host.start(link("http://localhost/offer")).isFinishing());
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // Offer 44 fails to load, so the error dialog shows; back again leads to the search.
        ShowOfferActivity offline = (ShowOfferActivity) Host.start(link("http://localhost/offer?id=44"));
        Host.idleUntil(() -> offline.defaultAlertDialog.isShowing());
        Host.back(offline);
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void linkRotatedWhileLoadingShowsItsOffer() {
        // The screen is created and started but not resumed, so the load is still running when
        // recreate() rebuilds it.
        ActivityController<ShowOfferActivity> loading = Robolectric.buildActivity(ShowOfferActivity.class,
                link("http://localhost/offer?id=52")).create().start();
        ShowOfferActivity first = loading.get();
        ShowOfferActivity screen = loading.recreate().get();

        Host.idleUntil(() -> screen.offerHTMLContent.length() > 0);
        assertEquals("Translator", shown(screen, R.id.listingTitle));
        assertFalse(Host.optionsMenu(screen).findItem(R.id.menu_map).isVisible());
        // The old instance's collection stays empty. The new one shows offer 52 and hides the map
        // item.
        assertEquals(0, first.oOffersCollection.getOffers().size());
    }

    @Test
    public void swipingPastTheLoadedOffersFetchesTheNextOnes() {
        // Sets the platform release string before any screen opens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "8.1.0");
        JobSearchResultsListActivity results = JobSearchResultsListActivityTest.search("java");
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchWhat("java");
        // Index 28 points into the 30 offers the results screen holds. The offer shown is id 29,
        // and the title counts it as 29 of the 40 found.
        ShowOfferActivity screen = (ShowOfferActivity) Host.start(new Intent(results, ShowOfferActivity.class)
                .putExtra("offersCollection", results.oFullOffersCollection).putExtra("offersIndex", 28)
                .putExtra("searchCriteria", criteria));
        assertEquals(29, screen.getListing().getOfferId());
        assertEquals(screen.getString(R.string.tb_offer) + " (29/40)", screen.getActionBar().getTitle());

        // A fling from right to left moves on, first from 29 to 30. The second fling goes to 31,
        // past the 30 held, so the test waits for the fetch that brings the collection to 40.
        fling(screen, 300, 40);
        assertEquals(30, screen.getListing().getOfferId());
        fling(screen, 300, 40);
        Host.idleUntil(() -> screen.oOffersCollection.getOffers().size() == 40);
        assertEquals(31, screen.getListing().getOfferId());
        assertEquals("Java Software Engineer", shown(screen, R.id.listingTitle));

        // A fling from left to right goes back to offer 30, whose page uses the single-column
        // layout.
        fling(screen, 40, 300);
        assertEquals(30, screen.getListing().getOfferId());
        WebView page = screen.switcher.getCurrentView().findViewById(R.id.webview);
        assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, page.getSettings().getLayoutAlgorithm());

        // A volume key is handled without leaving the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
    }
}
