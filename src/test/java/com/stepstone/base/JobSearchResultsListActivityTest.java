/*
 * Drives the search results screen through Robolectric and checks paging, rotation, closing during
 * a search, empty and failing searches, and the return from an offer. Screens are opened through
 * Host, and Host.idleUntil then waits for the asynchronous answer, so each assertion reads state
 * the screen set after its load finished. Row counts are written as header plus offers plus
 * footer, so 1 + 15 + 1 means one page of fifteen offers with the load-more footer still shown.
 * Results opened for a job agent have no header, which moves every offer position down by one.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.JobAgent;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The results of a search, fifteen rows a page. */
@RunWith(RobolectricTestRunner.class)
public class JobSearchResultsListActivityTest {

    /**
     * Builds the intent for a plain text search: the criteria carry only the search text, and the
     * category collection is empty.
     */
    private static Intent searchFor(String what) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchWhat(what);
        return new Intent(RuntimeEnvironment.getApplication(), JobSearchResultsListActivity.class)
                .putExtra("searchCriteria", criteria).putExtra("checkedJobCategories", new CategoryCollection());
    }

    /**
     * Also used by the offer tests. It returns once the adapter is set or the error dialog shows,
     * so callers must check which of the two happened.
     */
    static JobSearchResultsListActivity search(String what) {
        JobSearchResultsListActivity screen = (JobSearchResultsListActivity) Host.start(searchFor(what));
        Host.idleUntil(() -> screen.isAdapterSet || screen.defaultAlertDialog.isShowing());
        return screen;
    }

    /** The screen as it is rebuilt after a rotation, once its first page has come. */
    private static JobSearchResultsListActivity rotated(Intent intent) {
        // setup() runs create, start and resume. Waiting for isAdapterSet before recreate() makes
        // the rotation happen after the first page is shown, not during the load.
        ActivityController<JobSearchResultsListActivity> shown = Robolectric.buildActivity(
                JobSearchResultsListActivity.class, intent).setup();
        Host.idleUntil(() -> shown.get().isAdapterSet);
        // get() after recreate() returns the rebuilt instance, so the test reads the new screen
        // and not the old one.
        return shown.recreate().get();
    }

    /**
     * Positions count the header row, so when a header is shown, position 1 is the first offer.
     */
    private static Offer row(ListView list, int position) {
        return (Offer) list.getAdapter().getItem(position);
    }

    @Test
    public void pagesOfFifteenThenTheRestFromTheService() {
        JobSearchResultsListActivity screen = search("java");
        ListView list = screen.getListView();

        // The intro names the search text and the total the search reported, here 40 offers.
        String intro = screen.searchIntroTextView.getText().toString();
        assertTrue(intro, intro.contains("java") && intro.contains("40 jobs"));
        // One header row, fifteen offers and the load-more footer.
        assertEquals(1 + 15 + 1, list.getAdapter().getCount());
        assertEquals(1, row(list, 1).getOfferId());
        // Running the search also saves it as the latest search in the database.
        StepstoneDbAdapter db = new StepstoneDbAdapter(screen).openForRead();
        assertEquals("java", db.fetchLatestSearch().getSearchWhat());
        db.close();

        // Position 16 is the footer. The second page comes from offers already retrieved, so the
        // count grows at once, with no wait, and iRetrievedCount stays at 30.
        shadowOf(list).performItemClick(16);
        assertEquals(1 + 30 + 1, list.getAdapter().getCount());
        assertEquals(30, screen.iRetrievedCount);

        // The footer is now at 31. The last ten offers must be fetched, so the test waits until
        // the fetch reports 10 retrieved. With all 40 shown there is no footer row and the
        // load-more view is gone.
        shadowOf(list).performItemClick(31);
        Host.idleUntil(() -> screen.iRetrievedCount == 10);
        assertEquals(1 + 40, list.getAdapter().getCount());
        assertEquals(40, row(list, 40).getOfferId());
        assertEquals(View.GONE, screen.loadMoreView.getVisibility());

        // Position 3 is the third offer, so the index passed on is 2, the position less the
        // header. The whole collection of 40 goes along with it.
        shadowOf(list).performItemClick(3);
        Intent detail = Host.nextStarted();
        assertEquals(ShowOfferSwipingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("offersIndex", -1));
        assertEquals(40, ((OfferCollection) detail.getParcelableExtra("offersCollection")).getOffers().size());

        // Position 0 is the header, and clicking it opens the job agent screen.
        shadowOf(list).performItemClick(0);
        assertEquals(JobAgentActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void sixteenResultsLoadTheSixteenthFromTheFooter() {
        // Sixteen results fill the first page. The footer then adds a last page of one offer, id
        // 51, after which no footer row is counted.
        ListView list = search("developer").getListView();
        assertEquals(1 + 15 + 1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(16);
        assertEquals(1 + 16, list.getAdapter().getCount());
        assertEquals(51, row(list, 16).getOfferId());
    }

    @Test
    public void rotatedListKeepsItsRowsAndLoadsTheRestOfTheAnswer() {
        // After rotation the list still has 17 rows, and the footer fills the second page at once.
        // The retrieved offers therefore survived the rebuild.
        ListView list = rotated(searchFor("java")).getListView();
        assertEquals(1 + 15 + 1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(16);
        assertEquals(1 + 30 + 1, list.getAdapter().getCount());
        assertEquals(30, row(list, 30).getOfferId());

        // With prevActivityId 13 and a job agent, the results have no header, so position 0 is the
        // first offer and is passed on as offersIndex 0.
        JobSearchResultsListActivity agentResults = rotated(searchFor("").putExtra("prevActivityId", 13)
                .putExtra("jobAgent", new JobAgent(1, "java, Hamburg")));
        assertEquals(0, agentResults.getListView().getHeaderViewsCount());
        shadowOf(agentResults.getListView()).performItemClick(0);
        assertEquals(0, Host.nextStarted().getIntExtra("offersIndex", -1));
    }

    @Test
    public void closingWhileTheSearchRunsDropsItsAnswer() {
        // Only create() runs, so the search starts but the screen never resumes. Destroying it and
        // then waiting two seconds of wall time gives a late answer the chance to arrive, yet the
        // adapter must stay unset.
        ActivityController<JobSearchResultsListActivity> loading = Robolectric.buildActivity(
                JobSearchResultsListActivity.class, searchFor("java")).create();
        loading.destroy();
        long later = System.currentTimeMillis() + 2000;
        Host.idleUntil(() -> System.currentTimeMillis() > later);
        assertFalse(loading.get().isAdapterSet);
    }

    @Test
    public void noMatchesAndServiceErrors() {
        // A search with no results still fills the intro, worded as no matches.
        String intro = search("astronaut").searchIntroTextView.getText().toString();
        assertTrue(intro, intro.contains("no matches"));

        // An unknown language preference makes the search fail, so it ends in the error dialog
        // instead of a list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("languagePref", "xx").commit();
        Activity failed = search("java");
        assertTrue(((JobSearchResultsListActivity) failed).defaultAlertDialog.isShowing());
    }

    @Test
    public void returningFromAnOfferBeyondTheShownPagesShowsIt() {
        JobSearchResultsListActivity screen = search("java");
        shadowOf(screen.getListView()).performItemClick(3);
        Intent detail = Host.nextStarted();

        // The offer screen hands back the full collection and index 25, beyond the 15 rows shown.
        // The list grows to two pages, so row 25 shows offer 25.
        Intent back = new Intent().putExtra("offersCollection", screen.oFullOffersCollection).putExtra("offerIndex", 25);
        shadowOf(screen).receiveResult(detail, Activity.RESULT_CANCELED, back);

        assertEquals(1 + 30 + 1, screen.getListView().getAdapter().getCount());
        assertEquals(25, row(screen.getListView(), 25).getOfferId());
    }
}
