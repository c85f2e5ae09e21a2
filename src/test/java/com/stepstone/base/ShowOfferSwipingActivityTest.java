/*
 * Tests the pager screen that shows the offers of a results list one page each. It is opened by
 * clicking a result, and the tests cover its menu of share, favorites, map and apply, and the
 * result it sends back. Each page is a fragment found by its FragmentPagerAdapter tag, and its
 * listing loads into a WebView that is the first child of the web view container. openedPage opens
 * the first offer of a search and waits until its listing has loaded or its spinner has gone; the
 * last two tests use it for the map item and for a failed listing.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The offers of the results, one page each, with the offer menu. */
@RunWith(RobolectricTestRunner.class)
public class ShowOfferSwipingActivityTest {

    /** The intent the share button offers to the sharing apps. */
    static Intent sharedIntent(Context context) throws Exception {
        // Reaches ActivityChooserModel by reflection. setAccessible lets the test call get and
        // getIntent even where they are not public.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // get is static, hence the null target. The default share history file name selects the
        // model that a ShareActionProvider uses by default.
        return (Intent) getIntent.invoke(get.invoke(null, context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
    }

    /**
     * Opens and closes its own read handle, so each check sees the database as it is at that
     * moment.
     */
    private static boolean isFavorite(Context context, int offerId) {
        StepstoneDbAdapter db = new StepstoneDbAdapter(context).openForRead();
        boolean found = db.existsFavorites(offerId);
        db.close();
        return found;
    }

    @Test
    public void offerPagesTheirMenuAndTheWayBack() throws Exception {
        JobSearchResultsListActivity results = JobSearchResultsListActivityTest.search("java");
        // Position 3 is the third offer, so the pager opens at item 2.
        shadowOf(results.getListView()).performItemClick(3);
        Intent started = Host.nextStarted();
        ShowOfferSwipingActivity detail = (ShowOfferSwipingActivity) Host.start(started);

        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The pages on either side are titled Previous and Next; the current page shows its number
        // out of the total.
        assertEquals("Previous", pager.getAdapter().getPageTitle(1));
        assertEquals("3 of 40", pager.getAdapter().getPageTitle(2));
        assertEquals("Next", pager.getAdapter().getPageTitle(3));
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, which
        // finds the fragment of page 2.
        View page = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        assertEquals("Java Backend Engineer", ((TextView) page.findViewById(R.id.offerHeaderTitle)).getText().toString());
        assertEquals("Kiwi Labs", ((TextView) page.findViewById(R.id.offerHeaderCompanyName)).getText().toString());
        assertEquals("Berlin", ((TextView) page.findViewById(R.id.offerHeaderLocation)).getText().toString());
        assertEquals("2026-12-13", ((TextView) page.findViewById(R.id.offerHeaderDate)).getText().toString());
        WebView listing = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0);
        Host.idleUntil(() -> shadowOf(listing).getLastLoadData() != null);
        assertTrue(Uri.decode(shadowOf(listing).getLastLoadData().data).contains("Kiwi Labs is hiring"));

        Menu menu = Host.optionsMenu(detail);
        // Offer 3 has coordinates, so the map item is visible.
        assertTrue(menu.findItem(R.id.menu_map).isVisible());
        // The shared text carries the offer's link with its id.
        assertTrue(sharedIntent(detail).getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost/offer?id=3"));

        // The same item toggles the favorite. The first selection stores offer 3 together with its
        // site country, and the second removes it.
        Host.select(detail, menu, R.id.menu_add_to_favorites);
        assertTrue(isFavorite(detail, 3));
        StepstoneDbAdapter db = new StepstoneDbAdapter(detail).openForRead();
        assertEquals("de", db.fetchFavoritesOffers("de").getOffers().get(0).getSitecountry());
        db.close();
        Host.select(detail, menu, R.id.menu_add_to_favorites);
        assertFalse(isFavorite(detail, 3));

        // The map item opens a geo URI at the offer's coordinates, and apply opens
        // ApplyNowActivity with the offer id.
        Host.select(detail, menu, R.id.menu_map);
        Intent map = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:52.52,13.405?q="));
        Host.select(detail, menu, R.id.menu_apply);
        Intent apply = Host.nextStarted();
        assertEquals(ApplyNowActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(3, apply.getIntExtra("offer_id", 0));

        // Page 24 is the 25th offer, past the 15 rows the results screen shows.
        pager.setCurrentItem(24);
        Host.pass(0);
        // A volume key leaves the screen open and back closes it. Handing its result to the
        // results screen makes that screen show two pages, 1 + 30 + 1 rows.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(detail.isFinishing());
        Host.back(detail);
        assertTrue(detail.isFinishing());
        Host.returnResult(results, started, detail);
        assertEquals(1 + 30 + 1, results.getListView().getAdapter().getCount());
    }

    /** The offer's page in the pager, once its listing has come or failed. */
    private static View openedPage(String what, boolean loads) {
        JobSearchResultsListActivity results = JobSearchResultsListActivityTest.search(what);
        // Position 1 is the first offer, which is page 0 of the pager.
        shadowOf(results.getListView()).performItemClick(1);
        Intent started = Host.nextStarted();
        // The language is broken only after the results have loaded, so only the listing fetch
        // fails.
        if (!loads) {
            PreferenceManager.getDefaultSharedPreferences(results).edit().putString("languagePref", "xx").commit();
        }
        ShowOfferSwipingActivity detail = (ShowOfferSwipingActivity) Host.start(started);
        View page = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        // Stops waiting at whichever comes first: the spinner gone, or listing data loaded into
        // the web view.
        Host.idleUntil(() -> page.findViewById(R.id.web_view_progress).getVisibility() == View.GONE
                || shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0)).getLastLoadData() != null);
        return page;
    }

    @Test
    public void offerWithoutCoordinatesShowsWithoutMap() {
        // The translator offer has no coordinates, so its menu hides the map item.
        View page = openedPage("translator", true);
        Menu menu = Host.optionsMenu((Activity) page.getContext());
        assertFalse(menu.findItem(R.id.menu_map).isVisible());
    }

    @Test
    public void failedListingIsToldAndEndsTheSpinner() {
        // A failed listing hides the spinner and gives the reason in a toast.
        View page = openedPage("java", false);
        assertEquals(View.GONE, page.findViewById(R.id.web_view_progress).getVisibility());
        assertEquals("The service does not answer in this language.", ShadowToast.getTextOfLatestToast());
    }
}
