/*
 * Checks the job agent form against the service at localhost. open builds the SearchCriteria and
 * the CategoryCollection that the screen takes as extras, and call reaches the same service over
 * HTTP to prepare or verify its state. The first test logs Anna in so her email is filled in,
 * creates an agent and finds it in her list. The second shows the screen's own email check, then a
 * refusal after five agents were created for the address, which the form writes in red instead of
 * closing.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.stepstone.base.data.Category;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.SearchCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Creating a job agent for the criteria of a search. */
@RunWith(RobolectricTestRunner.class)
public class JobAgentActivityTest {

    private static JobAgentActivity open(String what, String where, CategoryCollection categories) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchWhat(what);
        criteria.setSearchWhere(where);
        // Ids are joined by commas with no trailing separator, so ids 2 and 3 give 2,3; every
        // category in the collection is listed, checked or not.
        StringBuilder ids = new StringBuilder();
        for (Category category : categories.getCategories()) {
            ids.append(ids.length() > 0 ? "," : "").append(category.getCategoryId());
        }
        criteria.setSearchCategories(ids.toString());
        // The criteria and the whole collection travel as separate extras; the screen shows only
        // the checked names, as the Health care label in the first test shows.
        return (JobAgentActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), JobAgentActivity.class)
                .putExtra("searchCriteria", criteria).putExtra("checkedJobCategories", categories));
    }

    private static String text(JobAgentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Calls the service directly, with Basic credentials when given. */
    private static String call(String method, String path, String credentials) throws Exception {
        // Path and query are appended to the service base exactly as given, with no encoding.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/m/api/" + path).openConnection();
        connection.setRequestMethod(method);
        if (credentials != null) {
            // Basic credentials are user:password as UTF-8, Base64-encoded; passing null sends no
            // header, as the second test's POSTs do.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // getInputStream throws for an error status, so a refused call fails the test instead of
        // returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loggedInCandidateCreatesAnAgentForTheSearch() throws Exception {
        // Anna is stored as the logged-in candidate before the screen starts, which is why the
        // email field comes prefilled.
        Host.logInAnna();
        CategoryCollection categories = new CategoryCollection();
        // Only the first category is checked, so the categories label names just Health care.
        categories.addCategory(new Category("2", "Health care", true));
        categories.addCategory(new Category("3", "Finance", false));
        JobAgentActivity screen = open("nurse", "Berlin", categories);

        assertEquals("nurse", text(screen, R.id.jobagent_serach_what));
        assertEquals("Berlin", text(screen, R.id.jobagent_search_region));
        assertEquals("Health care", text(screen, R.id.jobagent_search_categories));
        assertEquals("anna.berg@example.com", text(screen, R.id.et_user_email));

        screen.findViewById(R.id.btn_create_job_agent).performClick();
        // Creation finishes off the main thread; the screen finishing marks its end, after which
        // the toast and the service's list are checked.
        Host.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.form_jobagent_created), ShadowToast.getTextOfLatestToast());
        // The agent is named from what and where joined by a comma and a space, and is read back
        // with Anna's email and password.
        assertTrue(call("GET", "jobagent/list?lang=en", "anna.berg@example.com:secret1").contains("\"name\":\"nurse, Berlin\""));
    }

    @Test
    public void malformedEmailAndRefusalAreShown() throws Exception {
        JobAgentActivity screen = open("java", "", new CategoryCollection());
        EditText email = (EditText) screen.findViewById(R.id.et_user_email);
        email.setText("someone");
        screen.findViewById(R.id.btn_create_job_agent).performClick();
        // The alert is already showing right after the click with no idling, so the malformed
        // address is caught on the screen itself.
        assertTrue(screen.defaultAlertDialog.isShowing());
        assertEquals(screen.getString(R.string.form_validation_invalid_email),
                shadowOf(screen.defaultAlertDialog).getMessage().toString());

        // Five agents go to the same address straight through the service, without credentials,
        // before the form tries a sixth.
        for (int agent = 0; agent < 5; agent++) {
            call("POST", "jobagent/create?lang=en&what=java&email=busy@example.com", null);
        }
        email.setText("busy@example.com");
        screen.findViewById(R.id.btn_create_job_agent).performClick();
        JobAgentActivity refused = screen;
        // The response label stays empty until the answer arrives, so its text is the signal to
        // stop waiting.
        Host.idleUntil(() -> text(refused, R.id.jobagent_responce).length() > 0);
        // A refusal keeps the form open and reports in the label in StSt_red, whereas success
        // finishes with a toast.
        assertFalse(refused.isFinishing());
        assertEquals(refused.getString(R.string.form_jobagent_fail_other), text(refused, R.id.jobagent_responce));
        assertEquals(refused.getResources().getColor(R.color.StSt_red),
                ((TextView) refused.findViewById(R.id.jobagent_responce)).getCurrentTextColor());
    }
}
