/*
 * Lets the user apply for one job offer by email. onCreate pre-fills the address for a known
 * candidate and wires the submit button, which validates the address before executeApplyNow sends
 * a tagged Volley POST carrying the offer id and email. Both the success and error listeners end
 * in postEmailSent, the single place that updates the result text, button and field, and closes
 * the screen on success. onResume tracks the page view, onStart and onStop log IVW view events,
 * and onDestroy cancels any request still queued for this activity.
 */
package com.stepstone.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.Log;
import com.stepstone.base.model.Utils;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Hashtable;

import org.json.JSONObject;

public class ApplyNowActivity extends StepstoneActivity 	{
	private Button btnSubmtApplyNow;
	private RequestQueue mRequestQueue;
	private EditText userEmailText;
	private int offer_id;
	private TextView submitResponceText;

	

	
	@Override
	public void onCreate(Bundle savedInstanceState)	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_now);

		
		// custom action bar title and back button
		getSupportActionBar().setTitle(R.string.tb_applyNow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		// extras is inherited; a missing "offer_id" leaves 0, which is still sent as the id
		// parameter.
		offer_id = extras.getInt("offer_id", 0);
		
		btnSubmtApplyNow = (Button) findViewById(R.id.btn_submit_apply_now);

		// The listener reads userEmailText, which is assigned a few lines below; this works
		// because clicks only arrive after onCreate has returned.
		btnSubmtApplyNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.checkEmail(userEmailText.getText().toString())) {
					// Blocks repeat submissions while the request is in flight; postEmailSent
					// makes the button clickable again on failure.
					btnSubmtApplyNow.setClickable(false);
					// set Progress bar
					setSupportProgressBarIndeterminateVisibility(true);
					executeApplyNow();
				} else {
					// show failure message
					postEmailSent(false);
				}
				
				
			
			}
		});
		submitResponceText = ((TextView) findViewById(R.id.apply_responce));
		userEmailText = (EditText) findViewById(R.id.userEmail);
		// Pre-fills only for a candidate with a positive id.
		if (candidate != null && candidate.candidate_id > 0 ) {
			userEmailText.setText(candidate.email);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
		
	 /**
	  * Builds the request URL from the service host, environment and country-language settings.
	  * For example, offer_id 42 yields ".../m/api/apply/new?id=42&email=..." with the email
	  * percent-encoded by appendQueryParameter. The POST has a null JSON body.
	  */
	 private void executeApplyNow() {
		 mRequestQueue = StepstoneVolley.getRequestQueue();
		 		Uri.Builder url =  StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		 		url.appendEncodedPath("m/api/apply/new");
		        url.appendQueryParameter("id", Integer.toString(offer_id));
		        url.appendQueryParameter("email", userEmailText.getText().toString());
		        
		        // Request a JSON object response
		        JsonObjectRequest myReq = new JsonObjectRequest(
		        		Request.Method.POST,
		        		url.build().toString(),
		                null,
		        		 applyRequestSuccessListener(),
		                 applyRequestErrorListener()
		        );
		        // The request is tagged, so the cancelAll(this) call in onDestroy drops it.
		        myReq.setTag(this);
		        mRequestQueue.add(myReq);
	}

	/**
	 * Success listener
	 */
	 private Response.Listener<JSONObject> applyRequestSuccessListener() {
	        return new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	// Any parsed JSON response counts as sent; its content is not inspected.
	            	setSupportProgressBarIndeterminateVisibility(false);
	            	postEmailSent(true);
	        }
	        };
	    }

	 
	 /**
	  * Error listener
	  */
	 
	 private Response.ErrorListener applyRequestErrorListener() {
	        return new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	// The progress indicator is hidden on both paths so it never stays spinning.
	            	setSupportProgressBarIndeterminateVisibility(false);
	            	postEmailSent(false);
					Log.d("m/api/apply/new: " + error);
	            }
	        };
	    }
	 
	 
	 
	 /**
	  * Show results
	  */
	public void postEmailSent(boolean isSent) {
		// The result text is shown on both outcomes; only its message differs.
		submitResponceText.setVisibility(View.VISIBLE);
		if (isSent) {
			// disable button and text
			submitResponceText.setText(R.string.form_applynow_email_sent);
			// Success uses setEnabled(false) to stop further input, while failure only restores
			// clickability so the user can retry.
			btnSubmtApplyNow.setEnabled(false);
			userEmailText.setEnabled(false);
			
			// tracking
			trackEmail("event34");
			
			Toast.makeText(ApplyNowActivity.this, R.string.form_applynow_email_sent, Toast.LENGTH_SHORT).show();
			// The toast repeats the message because finish closes the screen that shows it.
			finish();
		} else 	{
			submitResponceText.setText(R.string.form_applynow_email_failed);
			btnSubmtApplyNow.setClickable(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean b = false;
		// Up-navigation and an item id of 0 close the screen and return false; every other item
		// goes to the superclass.
		if ((item.getItemId() == android.R.id.home) || (item.getItemId() == 0)) {
			finish();
		} else {
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
	
    /**
     * Counts each resume, including a return from another screen, as a page view.
     */
    @Override
    protected void onResume() {
		// tracking
		trackEmail("event33");
		
    	super.onResume();
    }
    
    /**
     * Tracks an apply-by-email event on the ApplyNow page
     * @param event
     */
    protected void trackEmail(String event) {
		// All three keys go to trackEvent, and only "events" varies between calls.
		Hashtable<String, String> trackData = new Hashtable<String, String>();
		trackData.put("pageName", "ApplyNow");
		trackData.put("events", event);
		trackData.put("evar7", "AppApplicationEmail");
		
		trackEvent(trackData);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// View appeared
		if (IvwManager.getIvwSessionStarted()) {
			// IVW events are logged only once a session has been started elsewhere.
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
		}
	}
	
	@Override
	   protected void onDestroy()
	   {
		// The queue is null when nothing was ever submitted, so there is nothing to cancel.
		if (mRequestQueue != null) 	{
			mRequestQueue.cancelAll(this);
		}
		super.onDestroy();
	   }

	@Override
	   protected void onStop()
	   {
		super.onStop();
		// View disappeared
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}
	   }
}
