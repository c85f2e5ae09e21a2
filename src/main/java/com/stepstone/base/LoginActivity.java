/*
 * Shows a login form, checks that the entered user name looks like an email address, and sends a
 * POST carrying Basic auth credentials through a shared Volley request queue. A success response
 * is turned into a Candidate built from the JSON "data" object and the typed fields. doLogin then
 * stores that Candidate, tracks the event and sets RESULT_OK, and the login button becomes a
 * logout button. In init-setup mode a skip button leads to InitActivity. The create-account and
 * password links open ExternalPageActivity on https pages. Outside setup, onResume loads a small
 * banner page. Requests are tagged with the activity so onDestroy can cancel them.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.BannersWebViewClient;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Utils;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi and SetJavaScriptEnabled are suppressed because the banner WebView has JavaScript turned
 * on below.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class LoginActivity extends StepstoneActivity {

    private EditText etLoginUserLogin;
    private EditText etLoginUserPassword;

    private TextView introMessage;

    public TextView createAccountLabelTextView;
    public TextView createAccountTextView;

    private Button skipLoginButton;
    private RequestQueue mRequestQueue;

    // Defaults to true in onCreate, and the extras can override it. When false, doLogin leaves the
    // screen open, so the logout button set up by the success listener stays usable.
    private boolean isClosedAfterLogin;
    // Set only in setup mode; onResume combines it with isInitSetup to choose the tracking event
    // name.
    private boolean isSetupToEnjoy;

    private WebView mWebViewSmallBanner;

    // Rebuilt on each onResume outside setup mode, and kept only to feed loadUrl.
    private URL smallVisibilityURL = null;

    private TextView tvRetrievePassword;

    public Button loginButton;
    public TextView responseMessage;

    // Assigned "https" just before each URL is built.
    private String protocol;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        getSupportActionBar().setTitle(getText(R.string.tb_login));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isClosedAfterLogin = true;

        // Without extras, isClosedAfterLogin stays true and isInitSetup keeps its inherited value.
        if (extras != null) {

            isInitSetup = extras.getBoolean("isInitSetup", false);

            isClosedAfterLogin = extras.getBoolean("isClosedAfterLogin", true);

        }

        introMessage = (TextView) findViewById(R.id.intro);
        // The intro string's format placeholder receives the app name resource.
        introMessage.setText(String.format(
                getString(R.string.atv_login_intro), getResources().getString(
                        R.string.SettingsAppName)));

        if (isInitSetup) {

            isSetupToEnjoy = true;

            getSupportActionBar().setTitle(getText(R.string.tb_setup_login));

            skipLoginButton = (Button) findViewById(R.id.btn_skip_login);
            skipLoginButton.setVisibility(View.VISIBLE);

            skipLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LoginActivity.this,
                            InitActivity.class);
                    // setFlags replaces any flags, and addFlags then ORs NO_HISTORY on top.
                    // CLEAR_TOP drops activities above an existing InitActivity, and NO_HISTORY
                    // keeps InitActivity off the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    LoginActivity.this.startActivity(intent);

                    LoginActivity.this.finish();
                }
            });

        }

        etLoginUserLogin = (EditText) findViewById(R.id.loginUserLogin);
        // The email is prefilled only when a stored candidate with a positive id exists.
        if (candidate != null && candidate.candidate_id > 0) {
            etLoginUserLogin.setText(candidate.email);
        }

        etLoginUserPassword = (EditText) findViewById(R.id.loginUserPassword);

        createAccountLabelTextView = (TextView) findViewById(R.id.create_account_label);
        createAccountTextView = (TextView) findViewById(R.id.btn_create_account);

        createAccountTextView.setText(String.format(
                getString(R.string.bt_create_account), getResources()
                        .getString(R.string.SettingsAppName)));

        createAccountTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // For language "de" the path is
                // "/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang=de".
                String pathUrl = "/?event=CandidateLogin.initialRegisterMobile&deviceType=android&lang="
                        + sCountryLanguage;

                // On the "be" site (case-insensitive) the language preference is added as a
                // prefix. With no stored preference the path becomes "/en/?event=...".
                if (sSiteCountry.compareToIgnoreCase("be") == 0) {
                    pathUrl = "/"
                            + preferences.getString("languagePref", "en")
                            + pathUrl;
                }

                URL url = null;

                protocol = "https";
                try {
                    // This three-argument URL constructor uses the protocol's default port.
                    url = new URL(protocol, sServiceHost, pathUrl);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }

                Intent intent = new Intent(LoginActivity.this,
                        ExternalPageActivity.class);

                intent.putExtra("pageURL", url.toString());
                intent.putExtra("pageTitle",
                        LoginActivity.this.getString(R.string.tb_create_account));

                // The request code lets a returned result be told apart from the
                // password-retrieval page.
                LoginActivity.this.startActivityForResult(intent, Static.ID_ACTIVITY_CREATE_ACCOUNT);
            }
        });

        tvRetrievePassword = (TextView) findViewById(R.id.retrievePassword);

        tvRetrievePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Built like the create-account path, but without the "be" language prefix.
                String pathUrl = "/?event=CandidateLogin.doForgotten&deviceType=android&lang="
                        + sCountryLanguage;

                URL url = null;

                protocol = "https";
                try {
                    url = new URL(protocol, sServiceHost, pathUrl);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }

                Intent intent = new Intent(LoginActivity.this,
                        ExternalPageActivity.class);

                intent.putExtra("pageURL", url.toString());
                intent.putExtra("pageTitle",
                        LoginActivity.this.getString(R.string.tb_retrievePassword));

                LoginActivity.this.startActivityForResult(intent, Static.ID_ACTIVITY_RETRIEVE_PASSWORD);
            }
        });

        loginButton = (Button) findViewById(R.id.btn_login_submit);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the user name is trimmed, so leading or trailing spaces in the password are
                // sent as typed.
                String loginusername = etLoginUserLogin.getText().toString()
                        .trim();

                String loginpassword = etLoginUserPassword.getText().toString();

                // Disabled before validation to block repeated submits. The dialog OK button, both
                // response listeners and onResume enable it again.
                loginButton.setEnabled(false);

                if (Utils.checkEmail(loginusername)) {

                    setSupportProgressBarIndeterminateVisibility(true);

                    executeLogin(loginusername, loginpassword);

                } else {
                    defaultAlertDialog
                            .setMessage(getText(R.string.form_validation_invalid_email));
                    defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getText(R.string.alert_dialog_ok_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    loginButton.setEnabled(true);

                                }
                            });
                    defaultAlertDialog.show();

                }
            }
        });

        mWebViewSmallBanner = (WebView) findViewById(R.id.webview_small_banner);
        // 0x00000000 is fully transparent ARGB, so the layout background shows through the banner.
        mWebViewSmallBanner.setBackgroundColor(0x00000000);

        mWebViewSmallBanner.getSettings().setJavaScriptEnabled(true);
        mWebViewSmallBanner.setVerticalScrollBarEnabled(false);
        mWebViewSmallBanner.setHorizontalScrollBarEnabled(false);
        // LOAD_NO_CACHE makes every loadUrl fetch the banner again instead of using a cached copy.
        mWebViewSmallBanner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewSmallBanner.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebViewSmallBanner.setWebChromeClient(new WebChromeClient());
        mWebViewSmallBanner.setWebViewClient(new BannersWebViewClient());

        responseMessage = (TextView) findViewById(R.id.responseMessage);
    }

    private void executeLogin(String userName, String userPassword) {

        // Stored in a field so onDestroy can cancel this activity's requests. It stays null until
        // a login is attempted.
        mRequestQueue = StepstoneVolley.getRequestQueue();

        Uri.Builder url = StepstoneJsonObjectRequest.getBaseUri(sServiceHost,
                getResources().getString(R.string.SettingsEnvirnoment),
                sCountryLanguage);

        // appendEncodedPath adds the segments as given, without escaping the slashes.
        url.appendEncodedPath("m/api/auth/authenticate");

        // The request has a null body, so the credentials travel only in the Authorization header.
        StepstoneJsonObjectRequest myReq = new StepstoneJsonObjectRequest(
                Request.Method.POST, url.build().toString(), null,
                loginRequestSuccessListener(), loginRequestErrorListener());

        // simple auth
        String auth = "Basic "
                + Base64.encodeToString(
                        (userName + ":" + userPassword).getBytes(), Base64.NO_WRAP);
        myReq.addHeader("Authorization", auth);
        // The tag is the activity itself, which is what cancelAll(this) in onDestroy matches.
        myReq.setTag(this);

        mRequestQueue.add(myReq);

    }

    private Response.Listener<JSONObject> loginRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                setSupportProgressBarIndeterminateVisibility(false);

                try {

                    // The response must hold "data" with "id", "firstName" and "lastName". If any
                    // key is absent, JSONException leads to the generic error dialog.
                    JSONObject data = response.getJSONObject("data");

                    // The Candidate takes the id parsed from its string form, the password field,
                    // the first and last names, and the trimmed email, in that order.
                    Candidate oCandidate = new Candidate(Integer.parseInt(data
                            .getString("id")), etLoginUserPassword.getText()
                            .toString(), data.getString("firstName"),
                            data.getString("lastName"),
                            etLoginUserLogin.getText().toString().trim());


                    // doLogin may already have called finish(), in which case the UI changes below
                    // apply to a closing screen.
                    doLogin(oCandidate);

                    Toast.makeText(getApplicationContext(),
                            R.string.msg_successfully_logged_in,
                            Toast.LENGTH_SHORT).show();

                    // The button is repurposed: its listener is replaced so the next click logs
                    // out instead of submitting.
                    loginButton.setText(R.string.pref_logout_title);

                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            doLogout();

                        }
                    });

                    loginButton.setEnabled(true);
                    createAccountTextView.setVisibility(View.GONE);
                    createAccountLabelTextView.setVisibility(View.GONE);

                    responseMessage.setText("");

                } catch (JSONException e) {

                    handleErrorMessage(getString(R.string.error_generic_error));
                    loginButton.setEnabled(true);

                }

            }
        };
    }

    private Response.ErrorListener loginRequestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                setSupportProgressBarIndeterminateVisibility(false);

                // VolleyErrorHelper turns the VolleyError into display text, which
                // handleErrorMessage passes through the helper's String overload again.
                handleErrorMessage(VolleyErrorHelper.getMessage(error,
                        getApplicationContext()));

                loginButton.setEnabled(true);

            }
        };
    }

    // Reuses the inherited defaultAlertDialog, so the title and button set here replace the ones
    // from any earlier use. The empty OK listener simply lets the dialog close.
    private void handleErrorMessage(String thatMessage) {

        setSupportProgressBarIndeterminateVisibility(false);

        defaultAlertDialog
                .setTitle(getText(R.string.alert_dialog_error_title));

        defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(
                thatMessage, getApplicationContext()));
        defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getText(R.string.alert_dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        defaultAlertDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets RESULT_CANCELED with the inherited intent, cancels oAppTask and finishes, and
        // the key event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, intent);

            oAppTask.cancel(true);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        // Re-enabled on every resume, so a return from the external pages or another activity
        // never leaves the button disabled.
        loginButton.setEnabled(true);

        // In setup mode with isSetupToEnjoy set, "SetupToEnjoy" is tracked. In setup mode without
        // it, "SetupLoginCredentials" is tracked. Otherwise the event is "LoginPage".
        if (isInitSetup && isSetupToEnjoy) {
            trackEvent("SetupToEnjoy");
        } else if (isInitSetup && !isSetupToEnjoy) {
            trackEvent("SetupLoginCredentials");
        } else {
            trackEvent("LoginPage");
        }

        super.onResume();

        // The banner appears only outside setup. For language "de" the query is
        // "?userLanguage=de&bannerSize=small".
        if (!isInitSetup) {

            protocol = "https";

            try {
                smallVisibilityURL = new URL(protocol, sServiceHost,
                        String.format(
                                "/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=small",
                                sCountryLanguage));

            } catch (MalformedURLException error) {

            }

            mWebViewSmallBanner.loadUrl(smallVisibilityURL.toString());
            // Transparency is applied again after loadUrl starts.
            mWebViewSmallBanner.setBackgroundColor(0x00000000);

        }

    }

    // The adapter is opened for writing, the candidate is added and the adapter is closed before
    // the in-memory candidate is replaced. Tracking then sends pageName "LoginPage" with "event2",
    // and RESULT_OK carries an empty intent.
    public void doLogin(Candidate _candidate) {

        stepstoneDb = new StepstoneDbAdapter(getBaseContext());
        stepstoneDb.openForWrite();
        stepstoneDb.addCandidate(_candidate);
        stepstoneDb.close();

        this.candidate = _candidate;

        Hashtable<String, String> trackData = new Hashtable<String, String>();
        trackData.put("pageName", "LoginPage");
        trackData.put("events", "event2");

        trackEvent(trackData);

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        if (isClosedAfterLogin) {
            finish();
        }

    }

    // Removes the stored row by the current candidate's id, clears both fields, reports
    // RESULT_CANCELED and always finishes.
    public void doLogout() {

        stepstoneDb = new StepstoneDbAdapter(getBaseContext());
        stepstoneDb.openForWrite();
        stepstoneDb.removeCandidate(candidate.candidate_id);
        stepstoneDb.close();

        etLoginUserLogin.setText("");
        etLoginUserPassword.setText("");

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes nothing to the options
        // menu.
        return true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Audience events are sent only while IvwManager reports a started session. ViewAppeared
        // here pairs with ViewDisappeared in onStop.
        if (IvwManager.getIvwSessionStarted()) {

            IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
        }
    }

    @Override
    protected void onDestroy() {

        if (mRequestQueue != null) {
            // Cancelling by tag before super.onDestroy stops queued login responses from reaching
            // listeners that touch this activity's views.
            mRequestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();


        if (IvwManager.getIvwSessionStarted()) {

            IOLSession.logEvent(IOLEventType.ViewDisappeared);
        }
    }

}
