/*
 * Exercises the search form and its two pickers. Each picker is started by Host from the intent
 * the form queued, and its result goes back through Host.returnResult, as the activity manager
 * would do. openCategories clicks the category row and waits until the list holds the service's
 * rows; it hands back the queued intent in a one-element array so the test can return the picker's
 * result for it. The tests cover the criteria given to the results list, categories reset after a
 * trip to settings, an untouched radius picker, a picker closed while loading, the label for one
 * category, a failed fetch, and locating with and without a fix.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.SearchCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The search form with its category and radius pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class JobSearchActivityTest {


    /**
     * Starts the form with no extras, through create, start and resume.
     */
    private static JobSearchActivity openForm() {
        return (JobSearchActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), JobSearchActivity.class));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the category picker from the form and waits for the service's categories. */
    private static SetJobCategoriesListActivity openCategories(JobSearchActivity form, Intent[] started) {
        form.findViewById(R.id.categoryContainer).performClick();
        // The intent is kept for the later returnResult call; the array carries it out, since the
        // method already returns the picker.
        started[0] = Host.nextStarted();
        SetJobCategoriesListActivity picker = (SetJobCategoriesListActivity) Host.start(started[0]);
        // The adapter starts empty and is filled from the service off the main thread, so the wait
        // ends at the first row.
        Host.idleUntil(() -> picker.getListView().getAdapter().getCount() > 0);
        return picker;
    }

    @Test
    public void searchCarriesTheChosenCriteria() {
        JobSearchActivity form = openForm();
        // The banner address carries the language, en by default, and the small banner size.
        assertEquals("https://localhost/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=en&bannerSize=small",
                shadowOf((WebView) form.findViewById(R.id.webview_small_banner)).getLastLoadedUrl());
        ((EditText) form.findViewById(R.id.searchWhat)).setText("java");
        ((EditText) form.findViewById(R.id.searchWhere)).setText("Berlin");

        Intent[] started = new Intent[1];
        SetJobCategoriesListActivity categories = openCategories(form, started);
        // The service offers five categories here; clicks on rows 0 and 1 pick the first two.
        assertEquals(5, categories.getListView().getAdapter().getCount());
        shadowOf(categories.getListView()).performItemClick(0);
        shadowOf(categories.getListView()).performItemClick(1);
        Host.back(categories);
        // The picker's result goes back to the form under the same intent it was started with.
        Host.returnResult(form, started[0], categories);
        // Two picks are summed up as a count, whereas a single pick is named, as the last picker
        // test shows.
        assertEquals("2 selected", text(form, R.id.searchCategoryOptionalLabel));

        form.findViewById(R.id.radiusContainer).performClick();
        Intent radiusIntent = Host.nextStarted();
        ListActivity radius = (ListActivity) Host.start(radiusIntent);
        ListView rows = radius.getListView();
        // The picker opens on row 0, No radius, because the form has no radius yet; row 2 is the
        // 25 km the label then shows.
        assertEquals(0, rows.getCheckedItemPosition());
        assertEquals("No radius", rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(2);
        Host.back(radius);
        Host.returnResult(form, radiusIntent, radius);
        assertEquals("25 km", text(form, R.id.searchRadiusDefaultLabel));

        form.findViewById(R.id.btn_search_submit).performClick();
        Intent results = Host.nextStarted();
        assertEquals(JobSearchResultsListActivity.class.getName(), results.getComponent().getClassName());
        SearchCriteria criteria = results.getParcelableExtra("searchCriteria");
        assertEquals("java", criteria.getSearchWhat());
        assertEquals("Berlin", criteria.getSearchWhere());
        assertEquals(25, criteria.getSearchRadius());
        // Rows 0 and 1 travel as the ids 1 and 2, joined by a comma.
        assertEquals("1,2", criteria.getSearchCategories());
        // A new search starts at offset 0 and asks for 30 results per page.
        assertEquals(0, criteria.getOffset());
        assertEquals(30, criteria.getResultsPerPage());
    }

    @Test
    public void categoriesResetOnReturnFromSettingsNoLongerFilter() {
        // Built through a controller rather than Host.start, so the test can pause and resume this
        // same form.
        ActivityController<JobSearchActivity> shown = Robolectric.buildActivity(JobSearchActivity.class).setup();
        JobSearchActivity form = shown.get();
        Intent[] started = new Intent[1];
        SetJobCategoriesListActivity categories = openCategories(form, started);
        shadowOf(categories.getListView()).performItemClick(0);
        Host.back(categories);
        Host.returnResult(form, started[0], categories);

        // Choosing settings from the options menu and then pausing and resuming, as a return from
        // settings does, drops the chosen categories.
        Host.select(form, Host.optionsMenu(form), R.id.menu_settings);
        shown.pause().resume();
        assertEquals("Categories (optional)", text(form, R.id.searchCategoryOptionalLabel));

        form.findViewById(R.id.btn_search_submit).performClick();
        SearchCriteria criteria = Host.nextStarted().getParcelableExtra("searchCriteria");
        // After the reset the criteria carry an empty category string rather than the earlier id.
        assertEquals("", criteria.getSearchCategories());
    }

    @Test
    public void radiusPickerLeftWithoutAChoiceKeepsTheRadius() {
        // Opened with 30 already checked; Back without a click cancels, so the form's radius stays
        // as it was.
        Activity radius = Host.start(new Intent(RuntimeEnvironment.getApplication(), SetRadiusListActivity.class)
                .putExtra("checkedRadius", 30));
        Host.back(radius);
        assertTrue(radius.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(radius).getResultCode());
    }

    @Test
    public void closingThePickerWhileCategoriesLoadDropsTheAnswer() {
        // Only create runs, which starts the category fetch, and destroy follows at once.
        ActivityController<SetJobCategoriesListActivity> loading = Robolectric.buildActivity(SetJobCategoriesListActivity.class,
                new Intent().putExtra("checkedJobCategories", new CategoryCollection())).create();
        loading.destroy();
        // Two seconds of wall time pass while the looper runs, giving a late answer every chance
        // to fill the list.
        long later = System.currentTimeMillis() + 2000;
        Host.idleUntil(() -> System.currentTimeMillis() > later);
        // An empty adapter shows that the answer reaching the destroyed picker was dropped.
        assertEquals(0, loading.get().getListView().getAdapter().getCount());
    }

    @Test
    public void pickerCountsChosenCategoriesAndFormNamesASingleOne() {
        JobSearchActivity form = openForm();
        Intent[] started = new Intent[1];
        SetJobCategoriesListActivity categories = openCategories(form, started);

        shadowOf(categories.getListView()).performItemClick(1);
        shadowOf(categories.getListView()).performItemClick(2);
        // Host.pass(0) runs the posted updates so the count label reads 2 selected.
        Host.pass(0);
        assertTrue(Host.visibleTexts(categories).contains("2 selected"));
        // Clicking row 2 again unchecks it, which leaves only row 1 chosen.
        shadowOf(categories.getListView()).performItemClick(2);
        Host.back(categories);
        Host.returnResult(form, started[0], categories);

        // With a single category left, the form names it instead of counting.
        assertEquals("Health care", text(form, R.id.searchCategoryOptionalLabel));
    }

    @Test
    public void failedCategoryFetchShowsErrorThatCloses() {
        // The language code xx makes the category fetch fail with the message checked below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("languagePref", "xx").commit();
        SetJobCategoriesListActivity picker = (SetJobCategoriesListActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), SetJobCategoriesListActivity.class)
                        .putExtra("checkedJobCategories", new CategoryCollection()));

        Host.idleUntil(() -> picker.defaultAlertDialog.isShowing());
        assertEquals("The service does not answer in this language.",
                shadowOf(picker.defaultAlertDialog).getMessage().toString());
        // The positive button closes the picker once its posted work runs.
        picker.defaultAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(0);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void locateFillsWhereWithTheLocality() {
        DeviceGeocoder.answer("DE", "Hamburg");
        JobSearchActivity form = openForm();

        form.findViewById(R.id.btn_obtain_location).performClick();
        // As in the other locate tests, the fix comes after the click, and its locality fills
        // searchWhere.
        DeviceGeocoder.giveFix(53.55, 9.99);

        Host.idleUntil(() -> text(form, R.id.searchWhere).equals("Hamburg"));
    }

    @Test
    public void locateWithoutFixShowsNotFoundAndKeepsWhere() {
        JobSearchActivity form = openForm();
        ((EditText) form.findViewById(R.id.searchWhere)).setText("Hamburg");

        // No fix is given, so the wait ends only when the screen shows not found; the typed place
        // must stay and the progress dialog must be closed.
        form.findViewById(R.id.btn_obtain_location).performClick();

        Host.idleUntil(() -> form.defaultAlertDialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_message_location_not_found),
                shadowOf(form.defaultAlertDialog).getMessage().toString());
        assertEquals("Hamburg", text(form, R.id.searchWhere));
        assertFalse(form.defaultProgressDialog.isShowing());
    }
}
