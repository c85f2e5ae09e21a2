/*
 * Robolectric tests of the screen for applying to an offer by email, opened with an offer id. A
 * logged-in candidate's email is filled in. A successful send finishes the screen and shows the
 * success text both in the answer view and as a toast. A malformed address or a refused send shows
 * the failure text and leaves the screen open for another try.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Applying to an offer by email. */
@RunWith(RobolectricTestRunner.class)
public class ApplyNowActivityTest {

    /**
     * Starts the screen for the offer id passed in the offer_id extra; each test picks the id
     * whose send outcome it checks.
     */
    private static ApplyNowActivity open(int offerId) {
        return (ApplyNowActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), ApplyNowActivity.class)
                .putExtra("offer_id", offerId));
    }

    private static TextView answer(ApplyNowActivity screen) {
        // The same answer view carries both the success and the failure text.
        return (TextView) screen.findViewById(R.id.apply_responce);
    }

    @Test
    public void loggedInCandidateAppliesWithTheirEmail() {
        Host.logInAnna();
        ApplyNowActivity screen = open(3);
        assertEquals("anna.berg@example.com", ((EditText) screen.findViewById(R.id.userEmail)).getText().toString());

        screen.findViewById(R.id.btn_submit_apply_now).performClick();
        // The send completes asynchronously, so the test waits for the screen to finish before
        // reading the texts.
        Host.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.form_applynow_email_sent), answer(screen).getText().toString());
        assertEquals(screen.getString(R.string.form_applynow_email_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedEmailAndRefusedApplicationShowTheFailure() {
        ApplyNowActivity screen = open(3);
        ((EditText) screen.findViewById(R.id.userEmail)).setText("somebody");
        // A malformed address is rejected immediately: the failure text is visible without any
        // idling.
        screen.findViewById(R.id.btn_submit_apply_now).performClick();
        assertEquals(View.VISIBLE, answer(screen).getVisibility());
        assertEquals(screen.getString(R.string.form_applynow_email_failed), answer(screen).getText().toString());

        ApplyNowActivity offline = open(44);
        ((EditText) offline.findViewById(R.id.userEmail)).setText("somebody@example.com");
        offline.findViewById(R.id.btn_submit_apply_now).performClick();
        // A refused send reports back asynchronously, so the test waits until the answer view
        // becomes visible.
        Host.idleUntil(() -> answer(offline).getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.form_applynow_email_failed), answer(offline).getText().toString());
        // After a refusal the screen stays open and the submit button is clickable again, so the
        // candidate can retry.
        assertFalse(offline.isFinishing());
        assertTrue(offline.findViewById(R.id.btn_submit_apply_now).isClickable());
    }
}
