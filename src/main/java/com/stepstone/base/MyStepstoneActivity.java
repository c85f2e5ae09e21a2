/*
 * Shows the candidate's account screen: a greeting, a button that reruns the latest saved search,
 * the job agents fetched from the server, and a small banner web view. onCreate loads the latest
 * search from the local database and wires the button. Each onResume reloads the candidate: with
 * none, or one whose id is not positive, it starts the login screen, and onActivityResult then
 * either fetches the job agents or finishes this activity. The job-agent request is tagged with
 * this activity so onStop can cancel it; its listeners rebuild the agent rows or show an error
 * dialog. latestSearchCriteria is shared by the button and every agent row.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.BannersWebViewClient;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.JobAgent;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MyStepstoneActivity extends StepstoneActivity {
    /**
     * Read from the database in onCreate and again in each onResume, and replaced by an empty
     * SearchCriteria when nothing is stored, so the click handlers always have criteria to pass
     * on.
     */
    private SearchCriteria latestSearchCriteria;
    private StepstoneDbAdapter favoritiesDb;
    /**
     * Assigned only inside getJobAgents, so it stays null until a job-agent request is made;
     * onStop checks for that.
     */
    private RequestQueue mRequestQueue;
    private WebView mWebViewSmallBanner;
    /**
     * Rebuilt from the service host and language on every onResume, then loaded into the banner
     * view.
     */
    private URL smallVisibilityURL = null;
    /**
     * Set to "https" in onResume just before the banner URL is built from it.
     */
    private String protocol;
    private TextView searchIntroTextView;
    private Button btnLatestSearch;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystepstone);

        getSupportActionBar().setTitle(R.string.tb_mystepstone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchIntroTextView = (TextView)findViewById(R.id.search_intro);
        // Uses the candidate field as it stands when onCreate runs; onResume reloads the candidate
        // later but does not call this again.
        setIntroMessage();

        // Loaded before the button is wired so the null check further down can decide whether to
        // disable it.
        setLatestSearchCriteria();
        btnLatestSearch = (Button)findViewById(R.id.btn_latest_search);
        btnLatestSearch.setOnClickListener(
            new View.OnClickListener(){
                public void onClick(View v) {
                    // A new, empty CategoryCollection is sent, so no job categories are passed to
                    // the results screen from here.
                    CategoryCollection oCategoriesCollection = new CategoryCollection();
                    // The saved criteria are given the current language and the default page size
                    // before being sent, so a search saved under another language reruns in the
                    // current one.
                    latestSearchCriteria.setUserLanguage(sCountryLanguage);
                    latestSearchCriteria.setResultsPerPage(Static.DEFAULT_NR_OF_OFFERS_RETRIVED);

        	        Intent intent = new Intent(MyStepstoneActivity.this, JobSearchResultsListActivity.class);
        	        // These extra keys are plain strings and must match the ones the results
        	        // activity reads back.
        	        intent.putExtra("isFromLatestSearch", true);
        	        intent.putExtra("searchCriteria", latestSearchCriteria);
        	        intent.putExtra("checkedJobCategories", oCategoriesCollection);
        	        intent.putExtra("prevActivityId", Static.ID_ACTIVITY_LATEST_SEARCH);
        	        startActivity(intent);
                }
            }
        );

        // With no saved search the button is made both unclickable and disabled, and empty
        // criteria take the place of null so the job-agent rows still have criteria to pass.
        if(latestSearchCriteria == null) {
        	btnLatestSearch.setClickable(false);
        	btnLatestSearch.setEnabled(false);
	        latestSearchCriteria =  new SearchCriteria();
        }

        mWebViewSmallBanner = (WebView)findViewById(R.id.webview_small_banner);
        // Colour 0 is fully transparent, so the banner page is drawn over the layout's own
        // background.
        mWebViewSmallBanner.setBackgroundColor(0);
        mWebViewSmallBanner.getSettings().setJavaScriptEnabled(true);

        mWebViewSmallBanner.setVerticalScrollBarEnabled(false);
        mWebViewSmallBanner.setHorizontalScrollBarEnabled(false);

        // LOAD_NO_CACHE makes every load fetch the banner from the network instead of the cache.
        mWebViewSmallBanner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebViewSmallBanner.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebViewSmallBanner.setWebChromeClient(new WebChromeClient());
        mWebViewSmallBanner.setWebViewClient(new BannersWebViewClient());
    }

    /* Get job agents profiles for the current candidate */
    public void getJobAgents(){
        mRequestQueue = StepstoneVolley.getRequestQueue();

        Uri.Builder url = StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
        url.appendEncodedPath("m/api/jobagent/list");

        StepstoneJsonObjectRequest myReq = new StepstoneJsonObjectRequest(
                Request.Method.GET,
                url.build().toString(),
                null,
                jobAgentsRequestSuccessListener(),
                jobAgentsRequestErrorListener());

        String auth = "Basic "+ Base64.encodeToString((candidate.getEmail()+":"+candidate.getPassword()).getBytes(), Base64.NO_WRAP);
        myReq.addHeader("Authorization", auth);
        // The tag is this activity, so cancelAll(this) in onStop drops the request if it is still
        // in flight.
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private void setLatestSearchCriteria() {
        // Opens the database, reads and closes it again on every call; the result is null when no
        // search has been stored, which both callers handle.
        favoritiesDb = new StepstoneDbAdapter(getBaseContext());
        favoritiesDb.openForRead();
        latestSearchCriteria = favoritiesDb.fetchLatestSearch();
        favoritiesDb.close();
    }

    /* Job agents request's onSuccess handler */
    private Response.Listener<JSONObject> jobAgentsRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setSupportProgressBarIndeterminateVisibility(false);
                try {
                	// Expects {"data":{"items":[...]}} where each item has "id" and "name".
                	// getString also returns the text of a numeric value, so an id given as "12"
                	// or as 12 becomes the int 12.
                	JSONArray array = response.getJSONObject("data").getJSONArray("items");
                    ArrayList<JobAgent> jobAgentsCollection = new ArrayList<JobAgent>();
                    for(int i=0; i<array.length(); i++) {
                        JobAgent oJobAgent = new JobAgent(Integer.parseInt(array.getJSONObject(i).getString("id")), array.getJSONObject(i).getString("name"));
			            jobAgentsCollection.add(oJobAgent);
                    }
                    // An empty items array still reaches the update, which then shows the single
                    // "no items" row.
                    updateListOfJobAgents(jobAgentsCollection);
                }
                catch (JSONException e) {
                    // A missing "data", "items", "id" or "name" key lands here and shows the
                    // generic error text.
                    handleErrorMessage(getString(R.string.error_generic_error));
                }
            }
        };
    }

    /* Job agents request's onError handler */
    private Response.ErrorListener jobAgentsRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setSupportProgressBarIndeterminateVisibility(false);
                // VolleyErrorHelper turns the VolleyError into a message for the dialog.
                handleErrorMessage(VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        };
    }

    /**
     * Reuses the base class's defaultAlertDialog for every error, resetting title, message and
     * button each time; the OK handler is empty, so tapping it only closes the dialog.
     */
    private void handleErrorMessage(String thatMessage) {
        setSupportProgressBarIndeterminateVisibility(false);

        defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
        defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(thatMessage, getApplicationContext()));
        defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button), new
            DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }
        );
       	defaultAlertDialog.show();
    }

    /* Update information list of job agents */
    public void updateListOfJobAgents(ArrayList<JobAgent> listOfJobAgents) {
        // The container is emptied first, so each fetch, which runs on every resume, replaces the
        // rows instead of adding to them.
        LinearLayout layout = (LinearLayout)findViewById(R.id.jobAgentsContainer);
        layout.removeAllViewsInLayout();

        if(listOfJobAgents.size()==0) {
        	addEmptyLine();
        } else {
            for(int i=0; i<listOfJobAgents.size(); i++) {
            	final JobAgent oJobAgent = listOfJobAgents.get(i);

                View line = getLayoutInflater().inflate(R.layout.include_job_agent_list, null);

                // Each row captures its own final JobAgent and opens the results screen with the
                // latest criteria, that agent and the job-agent activity id.
                android.view.View.OnClickListener categoryItemListener = new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                    	CategoryCollection oCategoriesCollection = new CategoryCollection();
            	        Intent intent = new Intent(MyStepstoneActivity.this, JobSearchResultsListActivity.class);
            	        intent.putExtra("searchCriteria", latestSearchCriteria);
            	        intent.putExtra("checkedJobCategories", oCategoriesCollection);
            	        intent.putExtra("jobAgent", oJobAgent);
            	        intent.putExtra("prevActivityId", Static.ID_ACTIVITY_JOB_AGENT);
            	        startActivity(intent);
                    }
                };
                TextView informationView = (TextView) (line.findViewById(R.id.searchWhereLabel));
                informationView.setText(oJobAgent.getJobAgentName());
                informationView.setOnClickListener(categoryItemListener);

                // Every row is inserted at index 0, so the rows appear in reverse order of the
                // response: items A, B, C show as C, B, A.
                layout.addView(line, 0);
            }
        }
    }

    /**
     * Builds the empty-state row from the same layout with centred "no items" text and no click
     * listener.
     */
    private void addEmptyLine() {
        View line = getLayoutInflater().inflate(R.layout.include_job_agent_list, null);

        LinearLayout layout = (LinearLayout)findViewById(R.id.jobAgentsContainer);
        TextView informationView = (TextView) (line.findViewById(R.id.searchWhereLabel));
        informationView.setText(R.string.job_agent_no_items);
        informationView.setGravity(Gravity.CENTER_HORIZONTAL);

        layout.addView(line, 0);
    }

    @Override
    protected void onResume() {
    	super.onResume();

        // The candidate is reloaded on every resume so a login or logout made elsewhere is picked
        // up.
        candidate = Candidates.getCandidate(getApplicationContext());
        if(candidate == null || candidate.candidate_id <= 0) {
	        Intent intent = new Intent(MyStepstoneActivity.this, LoginActivity.class);
	        // NO_HISTORY keeps the login screen off the back stack once it is left; its result
	        // comes back to onActivityResult under ID_ACTIVITY_DO_LOGIN.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        startActivityForResult(intent, Static.ID_ACTIVITY_DO_LOGIN);
        } else {
	        // The spinner is shown before the request; both the success and the error listener
	        // hide it again.
	        setSupportProgressBarIndeterminateVisibility(true);
            getJobAgents();
            trackEvent("DirectMatch");
        }

        protocol = "https";

        // Reloaded here as well so a search saved on another screen reaches the job-agent rows and
        // the button.
        setLatestSearchCriteria();
        // Without a saved search the job agents are still opened, with empty criteria.
        if (latestSearchCriteria == null) {
            latestSearchCriteria = new SearchCriteria();
        }

    	try {
    		// With language "de" the query becomes userLanguage=de&bannerSize=small on the service
    		// host over https; this runs even when the login screen was just started.
    		smallVisibilityURL = new URL(protocol, sServiceHost, String.format("/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=small", sCountryLanguage));
    	} catch (MalformedURLException e) {}
    	mWebViewSmallBanner.loadUrl(smallVisibilityURL.toString());
        // The transparent background is set again and invalidate asks for a redraw of the banner
        // area.
        mWebViewSmallBanner.setBackgroundColor(0);
        mWebViewSmallBanner.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login reloads the candidate, confirms with a toast and fetches the job
        // agents; any other result code closes this screen, so it is not left showing without a
        // logged-in candidate.
        if (requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                candidate = Candidates.getCandidate(getApplicationContext());
                Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();

                setSupportProgressBarIndeterminateVisibility(true);
                getJobAgents();
            } else {
                finish();
            }
        }
    }

    /**
     * Formats atv_search_intro with the app name and, for a candidate with a positive id, appends
     * ", first last": first name "A" and name "B" add ", A B" to the text.
     */
    private void setIntroMessage() {
        final Resources res = getResources();

        if (candidate != null && candidate.getCandidate_id() > 0) {
        	searchIntroTextView.setText(
			    new StringBuilder(String.format(res.getString(R.string.atv_search_intro),res.getString(R.string.SettingsAppName)))
			            .append(", ").append(candidate.firstname).append(" ").append(candidate.name)
			);
        } else {
        	searchIntroTextView.setText(String.format(res.getString(R.string.atv_search_intro),res.getString(R.string.SettingsAppName)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // IOLSession events are logged only after IvwManager reports a started session;
        // ViewAppeared here pairs with ViewDisappeared in onStop.
        if(IvwManager.getIvwSessionStarted()) {
        	IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( mRequestQueue != null ){
            // Cancels every queued request tagged with this activity, which here is the job-agent
            // request.
            mRequestQueue.cancelAll(this);
        }
        if(IvwManager.getIvwSessionStarted()) {
        	IOLSession.logEvent(IOLEventType.ViewDisappeared);
        }
    }
}
