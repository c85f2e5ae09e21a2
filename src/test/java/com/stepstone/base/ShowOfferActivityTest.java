package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: one offer at a time, from a link or from a list of offers, swiped through. */
@RunWith(RobolectricTestRunner.class)
public class ShowOfferActivityTest {

    private static String shown(ShowOfferActivity screen, int id) {
        return ((TextView) screen.switcher.getCurrentView().findViewById(id)).getText().toString();
    }

    /** A quick horizontal fling across the screen, from fromX to toX. */
    private static void fling(ShowOfferActivity screen, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void linkOpensTheOfferFoundByItsId() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/offer?id=5"));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        ShowOfferActivity screen = (ShowOfferActivity) Host.start(link);

        Host.idleUntil(() -> screen.offerHTMLContent.length() > 0);
        assertEquals("Java Architect", shown(screen, R.id.listingTitle));
        assertEquals("Atlas Data", shown(screen, R.id.listingCompany));
        assertEquals("Hamburg", shown(screen, R.id.listingLocation));
        assertEquals("2026-12-11", shown(screen, R.id.listingDate));
        WebView listing = screen.switcher.getCurrentView().findViewById(R.id.webview);
        assertTrue(Uri.decode(shadowOf(listing).getLastLoadData().data).contains("Atlas Data is hiring"));

        screen.switcher.getCurrentView().findViewById(R.id.iconFavorites).performClick();
        StepstoneDbAdapter db = new StepstoneDbAdapter(screen).openForRead();
        assertTrue(db.existsFavorites(5));
        db.close();

        Host.back(screen);
        assertEquals(JobSearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void swipingPastTheLoadedOffersFetchesTheNextOnes() {
        JobSearchResultsListActivity results = JobSearchResultsListActivityTest.search("java");
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchWhat("java");
        ShowOfferActivity screen = (ShowOfferActivity) Host.start(new Intent(results, ShowOfferActivity.class)
                .putExtra("offersCollection", results.oFullOffersCollection).putExtra("offersIndex", 28)
                .putExtra("searchCriteria", criteria));
        assertEquals(29, screen.getListing().getOfferId());
        assertEquals(screen.getString(R.string.tb_offer) + " (29/40)", screen.getActionBar().getTitle());

        fling(screen, 300, 40);
        assertEquals(30, screen.getListing().getOfferId());
        fling(screen, 300, 40);
        Host.idleUntil(() -> screen.oOffersCollection.getOffers().size() == 40);
        assertEquals(31, screen.getListing().getOfferId());
        assertEquals("Java Software Engineer", shown(screen, R.id.listingTitle));

        fling(screen, 40, 300);
        assertEquals(30, screen.getListing().getOfferId());
    }
}
