/*
 * Lets a user turn the current job search into a job agent by confirming an email address.
 * onCreate takes the search criteria and the checked categories from the launching extras, shows
 * them, and fills in the email for a logged-in candidate. The button checks the email and then
 * calls createJobAgent, which builds a POST URL and queues a Volley request tagged with this
 * activity. On success the listener reads the job agent id, updates the screen and tracking
 * through postEmailSent, then finishes; on error it shows a failure text instead. postEmailSent
 * also changes the button so the next tap closes the screen, and onDestroy cancels any pending
 * tagged request.
 */
package com.stepstone.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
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
import com.stepstone.base.data.Candidates;
import com.stepstone.base.data.Category;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Utils;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here, such as extras, candidate, defaultAlertDialog,
 * sServiceHost and sCountryLanguage, are inherited from StepstoneActivity.
 */
public class JobAgentActivity extends StepstoneActivity {

	private EditText etUserEmail = null;
	private TextView unloggedUserInfo = null;

	private TextView submitResponceText = null;
	private Button btnCreateJobAgent = null;

	/**
	 * Filled from the "checkedJobCategories" extra and only used to build searchCategories.
	 */
	private CategoryCollection oCategoriesCollection = null;
	private SearchCriteria searchCriteria = null;
	/**
	 * Comma-separated names of the checked categories, computed once in onCreate and shown by
	 * setupCriteriaView.
	 */
	private String searchCategories = null;

	/**
	 * Stays null until the first createJobAgent call, which is why onDestroy checks it before
	 * cancelling.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_agent);
		
		// Set title
		getSupportActionBar().setTitle(R.string.tb_jobAgent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		candidate = Candidates.getCandidate(getApplicationContext());

		// Precondition: both parcelables must be in the extras, because setupCriteriaView,
		// createJobAgent and getSearchCategoriesNames use them directly.
		searchCriteria = extras.getParcelable("searchCriteria");
		oCategoriesCollection = extras.getParcelable("checkedJobCategories");
		searchCategories = getSearchCategoriesNames(oCategoriesCollection);

		// Display search data informations
		setupCriteriaView();

		// Info if anonymous user
		unloggedUserInfo = (TextView) findViewById(R.id.unlogged_user_info);
		unloggedUserInfo.setText(String.format(getString(R.string.atv_unlogged_user_info), this.getResources().getString(R.string.SettingsAppName)));

		// email
		etUserEmail = (EditText) findViewById(R.id.et_user_email);

		// A candidate_id above zero marks a logged-in candidate, whose stored email is also the
		// one sent in createJobAgent.
		if (candidate != null && candidate.candidate_id > 0) {
			etUserEmail.setText(candidate.getEmail());
		}
		
		// Submit responce
		submitResponceText = (TextView) findViewById(R.id.jobagent_responce);
		submitResponceText.setVisibility(View.VISIBLE);
		
		// Send email button
		btnCreateJobAgent = (Button) findViewById(R.id.btn_create_job_agent);
		btnCreateJobAgent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String unloggedCandidateEmail = etUserEmail.getText().toString().trim();

				// Only a valid trimmed address starts a request, and the button is made
				// unclickable first so a second tap cannot queue a duplicate while the first is
				// pending.
				if (Utils.checkEmail(unloggedCandidateEmail)) {
					btnCreateJobAgent.setClickable(false);
					setSupportProgressBarIndeterminateVisibility(true);
					createJobAgent(unloggedCandidateEmail);
				} else {
					// An invalid address only shows the shared dialog with an OK button that does
					// nothing, and no request is sent.
					defaultAlertDialog.setMessage(getText(R.string.form_validation_invalid_email));
					defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					defaultAlertDialog.show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The field is enabled again on each resume, while postEmailSent disables it after a job
		// agent is created.
		if (etUserEmail != null) {
			etUserEmail.setEnabled(true);
		}
		
		// Site Catalyst Track　Landing page
		trackEvent("CreateAJobagent");

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the login result is handled, and any result other than OK closes this screen.
		switch (requestCode) {
			case Static.ID_ACTIVITY_DO_LOGIN:
				if (resultCode == RESULT_OK) {
					candidate = Candidates.getCandidate(getApplicationContext());
					Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Returns true without adding items, so this screen adds no menu entries of its own.
		return true;
	}
	
	protected void onStart() {
		super.onStart();

		// IVW tracking: view appeared
		if(IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
	}

	protected void onDestroy() {

		// Requests tagged with this activity are dropped when it closes, so no listener runs after
		// the screen is gone.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
		}
		super.onDestroy();
	}

	protected void onStop() {

		// IVW tracking: view disappeared
		if(IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewDisappeared);

		super.onStop();
	}

	private void setupCriteriaView() {

		// Search what criteria
		TextView jobAgentCriteriaText = (TextView) findViewById(R.id.jobagent_serach_what);

		// When a criterion is empty, the view keeps the text from the layout.
		if (searchCriteria.getSearchWhat().length() > 0) {
			jobAgentCriteriaText.setText(searchCriteria.getSearchWhat());
		}

		// Search where criteria
		TextView jobAgentRegionText = (TextView) findViewById(R.id.jobagent_search_region);

		if (searchCriteria.getSearchWhere().length() > 0) {
			jobAgentRegionText.setText(searchCriteria.getSearchWhere());
		}

		// Search categories criteria
		TextView jobAgentCategoriesText = (TextView) findViewById(R.id.jobagent_search_categories);

		if (searchCategories.length() > 0) {
			jobAgentCategoriesText.setText(searchCategories);
		}
	}
	
	private void createJobAgent(String thatEmail) {

		// This setting decides whether the where text is sent on its own or appended to the what
		// keyword.
		Boolean includeWhereFieldInWhatField = getResources().getBoolean(R.bool.SettingsSearchIncludeWhereFieldInWhatField);

		mRequestQueue = StepstoneVolley.getRequestQueue();

		// Assemble web service call
		Uri.Builder url = StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		url.appendEncodedPath("m/api/jobagent/create");
		// Required email
		url.appendQueryParameter("email", (candidate != null && candidate.candidate_id > 0) ? candidate.getEmail() : thatEmail);
		// Required categories
		url.appendQueryParameter("categories", searchCriteria.getSearchCategories());

		// For example, with what "Java" and where "Berlin": if the flag is false the request
		// carries where=Berlin and what=Java, and if it is true there is no where parameter and
		// what="Java Berlin".
		if (searchCriteria.getSearchWhere().length() > 0 && !includeWhereFieldInWhatField) {
			url.appendQueryParameter("where", searchCriteria.getSearchWhere());
		}

		StringBuilder whatKeyword = new StringBuilder(searchCriteria.getSearchWhat());
		
		if (includeWhereFieldInWhatField) {
			whatKeyword.append(" ").append(searchCriteria.getSearchWhere());
		}

		// Trimming stops a lone separator from being sent: with what and where both empty and the
		// flag true, the builder holds " ", which trims to empty, so no what parameter is added.
		if (whatKeyword.toString().trim().length() > 0) {
			url.appendQueryParameter("what", whatKeyword.toString().trim());
		}
		
		// The body is null, so every value travels in the query string.
		StepstoneJsonObjectRequest myReq = new StepstoneJsonObjectRequest(Request.Method.POST, url.build().toString(), null, createJobAgentsRequestSuccessListener(),
				createJobAgentsRequestErrorListener());

		if (candidate != null && candidate.getCandidate_id() > 0) {
			
			// NO_WRAP keeps the Base64 text of email:password on one line, because a line break
			// would corrupt the header value.
			String auth = "Basic " + Base64.encodeToString((candidate.getEmail() + ":" + candidate.getPassword()).getBytes(), Base64.NO_WRAP);
			myReq.addHeader("Authorization", auth);
		}
		// The tag is the key that onDestroy passes to cancelAll.
		myReq.setTag(this);

		mRequestQueue.add(myReq);

	}
	
	private Response.Listener<JSONObject> createJobAgentsRequestSuccessListener() {
		
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				setSupportProgressBarIndeterminateVisibility(false);	

				try {
					
					// The response must have the shape {"data":{"jobAgentId":...}}; if either key
					// is missing, a JSONException is thrown, the generic error dialog appears and
					// the button becomes clickable again.
					JSONObject jobAgentObj = response.getJSONObject("data");
					String jobAgentId = jobAgentObj.getString("jobAgentId");
					
					// The screen is updated and tracking is sent before the toast and finish.
					postEmailSent(Static.RESPONCE_JA_CREATED, jobAgentId);
						
					Toast.makeText(getApplicationContext(), R.string.form_jobagent_created, Toast.LENGTH_SHORT).show();
					
					finish();
					
				} catch (JSONException e) {
					handleErrorMessage(getString(R.string.error_generic_error));
					btnCreateJobAgent.setClickable(true);
				}
			}
		};
	}

	private Response.ErrorListener createJobAgentsRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				setSupportProgressBarIndeterminateVisibility(false);

				// Every Volley error takes the not-created branch, which shows the failure text,
				// makes the button clickable again and sends no tracking.
				postEmailSent(Static.RESPONCE_JA_NOT_CREATED);
			}
		};
	}

	protected void handleErrorMessage(String thatMessage) {

		// The spinner is hidden here as well, because this is also reached from the success
		// listener's parse-failure path.
		setSupportProgressBarIndeterminateVisibility(false);

		defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
		defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(thatMessage, getApplicationContext()));
		defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		defaultAlertDialog.show();
	}

	private void postEmailSent(int status, String jaId) {
		
		// The single-argument overload updates the text and button first; only a created status
		// also locks the email field and sends the creation event.
		postEmailSent(status);
		
		if (status == Static.RESPONCE_JA_CREATED) {
			if (etUserEmail != null) {
				etUserEmail.setEnabled(false);
			}
			
			trackJobAgentCreation(jaId);
		}
	}
	
	private void trackJobAgentCreation(String jobAgentId) {
		
		//create hashtable
		Hashtable<String, String> trackData = new Hashtable<String, String>();
		
		List<String> listEvar39 = new ArrayList<String>();
		
		// eVar39 records which criteria were used: with what "Java", an empty where and a
		// non-empty categories string, it becomes "keyword,category".
		if (!"".equals(searchCriteria.getSearchWhat())) {
			listEvar39.add("keyword");
		}
		
		if (!"".equals(searchCriteria.getSearchWhere())) {
			listEvar39.add("location");
		}
		
		if( searchCriteria.getSearchCategories().length() > 0 ) {
			listEvar39.add("category");
		}
		
		trackData.put("eVar38", "app");
		trackData.put("eVar39", TextUtils.join(",", listEvar39));
		// The created job agent id is attached to event5 in the events value.
		trackData.put("events", "event5:" + jobAgentId);

		trackEvent(trackData);
		
	}
	
	// Status codes: 501 created, 502 too many job agents, anything else failed
	private void postEmailSent(int status) {
		
		submitResponceText.setVisibility(View.VISIBLE);
		
		if (status == Static.RESPONCE_JA_CREATED) {
			submitResponceText.setText(R.string.form_jobagent_created);
			submitResponceText.setTextColor(getResources().getColor(R.color.StSt_darker_blue));
			// The created branch calls setEnabled on the button, while the other branches restore
			// clickability with setClickable.
			btnCreateJobAgent.setEnabled(true);
		}
		else if (status == Static.RESPONCE_TOO_MANY_JAS) {
			submitResponceText.setText(String.format(getString(R.string.form_jobagent_too_many), this.getResources().getString(R.string.SettingsAppName)));
			submitResponceText.setTextColor(getResources().getColor(R.color.StSt_red));
			btnCreateJobAgent.setClickable(true);
		} else {
			submitResponceText.setText(R.string.form_jobagent_fail_other);
			submitResponceText.setTextColor(getResources().getColor(R.color.StSt_red));
			btnCreateJobAgent.setClickable(true);
		}

		// Whatever the status, the button is relabelled OK and its listener is replaced, so the
		// next tap only finishes the screen.
		btnCreateJobAgent.setText(R.string.alert_dialog_ok_button);
		btnCreateJobAgent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCreateJobAgent.setClickable(false);
				setSupportProgressBarIndeterminateVisibility(true);
				finish();
			}
		});
	}

	/**
	 * Works in two passes: it keeps checked categories whose names are not blank, then joins their
	 * names, adding ", " after every name but the last. Checked A, B and C give "A, B, C", and no
	 * checked categories give "".
	 */
	private String getSearchCategoriesNames(CategoryCollection categoriesCollection) {

		String result = "";
		int counter = 0;
		ArrayList<Category> checkedCategories = new ArrayList<Category>();

		for( Category category : categoriesCollection.getCategories() ) {

			if (category.getCategoryMode() && category.getCategoryName().trim().length() > 0) {
				checkedCategories.add(category);
			}

		}

		for( Category category : checkedCategories  ) {

			result = result + category.getCategoryName();
			counter = counter + 1;

			if (counter < checkedCategories.size())	{
				result = result + ", ";
			}

		}

		return result;
	}
}
