/*
 * Tests the login screen: a right password stores the candidate and closes the screen with
 * RESULT_OK, refused logins keep it open with a dialog, staying open turns the button into logout,
 * and setup mode offers skip. The fields and the button are driven directly, and Host.idleUntil
 * then waits for the asynchronous answer. Host.logIn stores a second candidate to show that the
 * current candidate does not change.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Candidates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the service, and out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static LoginActivity open(Intent intent) {
        return (LoginActivity) Host.start(intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * Fills both fields and presses the button, as a user would; the login then runs in the
     * background.
     */
    private static void logIn(LoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.loginUserLogin)).setText(email);
        ((EditText) screen.findViewById(R.id.loginUserPassword)).setText(password);
        screen.loginButton.performClick();
    }

    /**
     * Each call opens a fresh screen. It returns the message of the dialog a failed login shows,
     * after checking that the screen stays open and that no candidate was stored.
     */
    private static String dialogAfterLogin(String email, String password) {
        LoginActivity screen = open(new Intent());
        logIn(screen, email, password);
        Host.idleUntil(() -> screen.defaultAlertDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(Candidates.getCandidate(RuntimeEnvironment.getApplication()));
        return shadowOf(screen.defaultAlertDialog).getMessage().toString();
    }

    @Test
    public void rightPasswordStoresCandidateAndReturnsOk() {
        LoginActivity screen = open(new Intent());
        logIn(screen, "anna.berg@example.com", "secret1");
        // On success the screen finishes by itself, because isClosedAfterLogin is not set to false
        // here.
        Host.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.msg_successfully_logged_in), ShadowToast.getTextOfLatestToast());
        // The stored candidate holds the id and names from the answer, together with the email and
        // password that were typed.
        Candidate candidate = Candidates.getCandidate(app);
        assertEquals(101, candidate.getCandidate_id());
        assertEquals("Anna", candidate.getFirstname());
        assertEquals("Berg", candidate.getName());
        assertEquals("anna.berg@example.com", candidate.getEmail());
        assertEquals("secret1", candidate.getPassword());

        // Storing a second candidate keeps it under its own id 102; getCandidate(app) still
        // returns candidate 101.
        Host.logIn(102, "secret2", "Jan", "Novak", "jan.novak@example.com");
        assertEquals("Jan", Candidates.getCandidate(app, 102).getFirstname());
        assertEquals(101, Candidates.getCandidate(app).getCandidate_id());
    }

    @Test
    public void refusedLoginsShowTheServiceMessage() {
        // The first two messages are the service's own text. An address with no domain is refused
        // with the app's validation string instead.
        assertEquals("The password is not correct.", dialogAfterLogin("anna.berg@example.com", "wrong"));
        assertEquals("There is no account with this email address.", dialogAfterLogin("nobody@example.com", "secret1"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.form_validation_invalid_email),
                dialogAfterLogin("anna.berg", "secret1"));
    }

    @Test
    public void stayingOpenTurnsTheButtonIntoLogout() {
        // With isClosedAfterLogin set to false, the screen stays open after the login succeeds.
        LoginActivity screen = open(new Intent().putExtra("isClosedAfterLogin", false));
        logIn(screen, "jan.novak@example.com", "secret2");
        Button button = screen.loginButton;
        // Success can only be seen by the button text changing to the logout title, so the wait is
        // on that text.
        Host.idleUntil(() -> button.getText().toString().equals(app.getString(R.string.pref_logout_title)));
        assertFalse(screen.isFinishing());
        assertEquals(102, Candidates.getCandidate(app).getCandidate_id());

        // A second press logs out: it removes the candidate and closes the screen with
        // RESULT_CANCELED.
        button.performClick();
        assertNull(Candidates.getCandidate(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setupModeOffersSkip() {
        // In setup mode the skip button starts InitActivity and closes the login screen.
        LoginActivity screen = open(new Intent().putExtra("isInitSetup", true));

        screen.findViewById(R.id.btn_skip_login).performClick();
        assertEquals(InitActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
