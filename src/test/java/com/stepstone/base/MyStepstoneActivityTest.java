/*
 * Tests the candidate's own area: the greeting, the job agents loaded in the background into a
 * container, the latest-search button, and the login that comes first when nobody is logged in.
 * Clicking an agent or the latest search yields an intent, which the test then starts by hand to
 * check the results it leads to. Host.logInAnna and Host.logIn store a candidate before the screen
 * opens.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The candidate's own area with the latest search and the job agents. */
@RunWith(RobolectricTestRunner.class)
public class MyStepstoneActivityTest {

    private static MyStepstoneActivity open() {
        return (MyStepstoneActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MyStepstoneActivity.class));
    }

    /**
     * Holds a row for each agent, or a single no-items text when there are none.
     */
    private static LinearLayout agents(Activity screen) {
        return (LinearLayout) screen.findViewById(R.id.jobAgentsContainer);
    }

    @Test
    public void greetsTheCandidateAndShowsTheirAgentsResults() {
        Host.logInAnna();
        MyStepstoneActivity screen = open();
        assertEquals("Welcome to Jobs, Anna Berg", ((TextView) screen.findViewById(R.id.search_intro)).getText().toString());
        // This test writes no search history, so the latest-search button is disabled.
        assertFalse(screen.findViewById(R.id.btn_latest_search).isEnabled());

        // Agent rows arrive after a load, so the test waits for the name to appear and then clicks
        // each text view that shows it.
        Host.idleUntil(() -> Host.visibleTexts(screen).contains("java, Hamburg"));
        for (TextView agent : Host.views(screen, TextView.class)) {
            if (agent.getText().toString().equals("java, Hamburg")) {
                agent.performClick();
            }
        }
        Intent started = Host.nextStarted();
        // The results intent carries prevActivityId 13, the same extra the results tests use for
        // agent results.
        assertEquals(13, started.getIntExtra("prevActivityId", 0));

        JobSearchResultsListActivity results = (JobSearchResultsListActivity) Host.start(started);
        Host.idleUntil(() -> results.isAdapterSet);
        // The agent's results come to eight rows in all, and the intro names the agent.
        assertEquals(8, results.getListView().getAdapter().getCount());
        assertTrue(results.searchIntroTextView.getText().toString().contains("java, Hamburg"));
    }

    @Test
    public void latestSearchIsRunAgainUnchanged() {
        Host.logIn(102, "secret2", "Jan", "Novak", "jan.novak@example.com");
        SearchCriteria latest = new SearchCriteria();
        latest.setSearchWhat("nurse");
        // A history entry written straight to the database is what the screen shows as the latest
        // search.
        StepstoneDbAdapter db = new StepstoneDbAdapter(RuntimeEnvironment.getApplication()).openForWrite();
        db.addSearchHistory(latest);
        db.close();
        MyStepstoneActivity screen = open();
        // Jan has no agents, so the container ends with one child: the no-items text.
        Host.idleUntil(() -> agents(screen).getChildCount() == 1);
        assertEquals(screen.getString(R.string.job_agent_no_items), ((TextView) agents(screen).getChildAt(0)).getText().toString());

        screen.findViewById(R.id.btn_latest_search).performClick();
        Intent rerun = Host.nextStarted();
        // The rerun is marked with isFromLatestSearch. Its results are one header and three
        // offers, with no footer.
        assertTrue(rerun.getBooleanExtra("isFromLatestSearch", false));
        JobSearchResultsListActivity results = (JobSearchResultsListActivity) Host.start(rerun);
        Host.idleUntil(() -> results.isAdapterSet);
        assertEquals(1 + 3, results.getListView().getAdapter().getCount());
    }

    @Test
    public void loggedOutTheLoginComesFirst() {
        // With nobody logged in, opening the area first starts the login; a cancelled login then
        // closes the area.
        MyStepstoneActivity screen = open();
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
