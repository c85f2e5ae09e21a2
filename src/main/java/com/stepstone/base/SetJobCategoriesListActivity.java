/*
 * Lets the user mark job categories in a list and hands the marked collection back to the
 * launching screen. The collection arrives in the "checkedJobCategories" extra or from saved
 * state. Only when it is empty are the categories fetched with Volley and appended unselected.
 * Each tap flips a category's mode, refreshes the adapter and recomputes the action mode, whose
 * title counts the selections. Home, Back, or closing the action mode while something is selected
 * all go through setResult, which finishes with RESULT_OK, and the request is tagged with the
 * activity so onDestroy can cancel it.
 */
package com.stepstone.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Category;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.list.CategoriesAdapter;
import com.stepstone.base.model.Log;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetJobCategoriesListActivity extends StepstoneListActivity {

	private Intent intent;

	/**
	 * Holds every category and its selected flag; the adapter is built on its category list, and
	 * the success listener appends to it before calling notifyDataSetChanged.
	 */
	public CategoryCollection oCategoriesCollection;

	private RequestQueue mRequestQueue;

	/**
	 * Non-null only while the action mode is on screen; onDestroyActionMode clears it so the next
	 * selection starts a fresh one.
	 */
	private ActionMode mMode;

	public CategoriesAdapter oCategoriesAdapter;

	private AdapterView.OnItemClickListener categoryItemListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobcategories);
		this.intent = getIntent();
        Bundle extras = intent.getExtras(); 
		        
		getSupportActionBar().setTitle(getText(R.string.tb_tb_mysearch_categories));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		oCategoriesCollection = new CategoryCollection();
		// The extras must carry "checkedJobCategories"; when the activity is recreated, the saved
		// collection below replaces it so earlier toggles survive.
		oCategoriesCollection = extras.getParcelable("checkedJobCategories");
		if (savedInstanceState != null) {			
			oCategoriesCollection = savedInstanceState.getParcelable("checkedJobCategories");
		}

		oCategoriesAdapter = new CategoriesAdapter(this, R.layout.jobcategory_list_row, oCategoriesCollection.getCategories());

		categoryItemListener = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {                  
	            // Flipping the flag on the item itself changes the collection that
	            // getNumberOfSelectedCategories counts, so updateActionMode sees the change at
	            // once.
	            Category temp = (Category) parent.getItemAtPosition(index);
                temp.setCategoryMode(!temp.getCategoryMode());
                oCategoriesAdapter.notifyDataSetChanged();
	            updateActionMode();
	        }
		};
		                	
		setListAdapter(oCategoriesAdapter);
		
		getListView().setOnItemClickListener(categoryItemListener);
		
		// A collection passed in or restored with entries is shown as is; only an empty one
		// triggers the fetch, and either listener hides the progress indicator again.
		if (oCategoriesCollection.getCategories().size() == 0) {
			setSupportProgressBarIndeterminateVisibility(true);
			fetchJobCategories();
		}

		// Runs after setup so a collection that arrives with selections opens with the action mode
		// already showing, e.g. two selected categories give a title built for 2.
		updateActionMode();
	}

	// ********************* Web-Service Call *******************************+

	/**
	 * Create RequestQueue and execute the request. Give the Success and Error-Listeners
	 */
	private void fetchJobCategories() {

		final Uri.Builder builder;

		// The URL is the service base for the configured host, environment and country language,
		// with "m/api/categories/list" appended as an already-encoded path.
		this.mRequestQueue = StepstoneVolley.getRequestQueue();

		builder = StepstoneJsonObjectRequest.getBaseUri(sServiceHost,
				getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		builder.appendEncodedPath("m/api/categories/list");

		final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
				categoriesRequestSuccessListener(), categoriesRequestErrorListener());

		// Add the request, tagged with this activity, to the RequestQueue.
		myReq.setTag(this);
		mRequestQueue.add(myReq);

	}

	/**
	 * Success Listener
	 */
	private Response.Listener<JSONObject> categoriesRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				// Remove the progress indicator;
				setSupportProgressBarIndeterminateVisibility(false);

				try {
					// Expects {"data":{"items":[{"id":…,"name":…}]}}, and each item becomes an
					// unselected Category. A missing key throws JSONException and shows the
					// generic error, with any items added before it left in the collection.
					final JSONObject oJSONDataTemp = response.getJSONObject("data");
					final JSONArray oCategoriesTemp = oJSONDataTemp.getJSONArray("items");

					Log.d("Success: " + oCategoriesTemp);

					for (int i = 0; i < oCategoriesTemp.length(); i++) {
						final Category oCategoryTemp = new Category(oCategoriesTemp.getJSONObject(i).getString("id"),
								oCategoriesTemp.getJSONObject(i).getString("name"), false);

						oCategoriesCollection.addCategory(oCategoryTemp);
					}
					oCategoriesAdapter.notifyDataSetChanged();

				} catch (final JSONException e) {
					handleErrorMessage(getString(R.string.error_generic_error));
				}
			}
		};
	}

	/**
	 * Error Listener
	 */
	private Response.ErrorListener categoriesRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				setSupportProgressBarIndeterminateVisibility(false);
                // The VolleyError is turned into a user message before the dialog is shown.
                handleErrorMessage(VolleyErrorHelper.getMessage(error, getApplicationContext()));
                
				Log.d("m/api/categories/list: " + error);
			}
		};
	}

	// ************************* Error Handling ******************************

	protected void handleErrorMessage(String thatMessage) {
		setSupportProgressBarIndeterminateVisibility(false);
		defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
		defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(thatMessage, getApplicationContext()));

		defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		defaultAlertDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the whole collection keeps toggles across recreation and, since it is then
		// non-empty, keeps onCreate from fetching again.
		outState.putParcelable("checkedJobCategories", oCategoriesCollection);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/* Handle item selection */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		// Home and an item with id 0 both return the current collection and close the screen.
		case android.R.id.home:
		case 0:

			setResult();

			retValue = false;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back also stores the result before super handles the key.
			setResult();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		setupSiteCatalyst();
		super.onResume();
	}
	
	/**
	 * Keeps the action mode in step with the selection. At least one selected starts it if needed
	 * and sets a plural title, e.g. 3 selected passes 3 as both quantity and format argument. None
	 * selected finishes an open mode, whose onDestroyActionMode then sees a count of 0 and sets no
	 * result.
	 */
	private void updateActionMode() {
		int numberOfSelectedCategories = getNumberOfSelectedCategories();		
		if (numberOfSelectedCategories > 0) {
			if (mMode == null) {
				mMode = startActionMode(new AnActionModeOfJobCategories());
			}
			mMode.setTitle(getResources().getQuantityString(R.plurals.form_jobsearch_category_optional_x_selected_label, numberOfSelectedCategories, numberOfSelectedCategories));
		} else if (mMode != null) {
			mMode.finish();
				     
		}
	}
	
	private int getNumberOfSelectedCategories() {
		int numberOfSelectedCategories = 0;
		for (Category category : oCategoriesCollection.getCategories()) {
			if (category.getCategoryMode() == true) {
				numberOfSelectedCategories += 1;
			}
		}
		return numberOfSelectedCategories;
	}
	
	/**
	 * Cancels any progress dialog, then reuses the launching intent, which still carries the
	 * extras it arrived with, so with an empty collection the caller gets those extras back
	 * unchanged under RESULT_OK.
	 */
	private void setResult() {
		if (this.defaultProgressDialog != null) {
            this.defaultProgressDialog.cancel();
        }
		
		if (oCategoriesCollection.getCategories().size() != 0) {
			this.intent.putExtra("checkedJobCategories", oCategoriesCollection);
		}

		setResult(RESULT_OK, this.intent);
		finish();
	}
	
	/**
	 * Callbacks for the selection action mode. It adds no menu items and onPrepareActionMode
	 * reports no change, so its visible effects are the count title and what happens when it
	 * closes.
	 */
	private final class AnActionModeOfJobCategories implements ActionMode.Callback {
	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {	        	
	        	return true;
	        }

	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        	return false;
	        }

	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	        	// Closing the action mode with a selection returns the result
	        	if (getNumberOfSelectedCategories() > 0) {
	        		setResult();    
	        	}
	        	// Cleared after the check so updateActionMode starts a new mode on the next
	        	// selection instead of updating a finished one.
	        	mMode = null;
	        }

	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {	        	
	        	return true;
	        }
	}
	
	private void setupSiteCatalyst() {    	
		trackEvent("Categories");
	}

	
    @Override
    protected void onStart() {
          super.onStart(); 
           // InfoOnline events are logged only once an IVW session has started; the appearance is
           // logged after super.onStart, the disappearance in onStop before super.onStop.
           if (IvwManager.getIvwSessionStarted()) {
        	   IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
           }
    }           
		  
    @Override
    protected void onDestroy() {
    	// Cancels requests tagged with this activity; a response arriving later would otherwise
    	// update a closed screen.
    	if (this.mRequestQueue != null) {
   	     this.mRequestQueue.cancelAll(this);
    	 }
    	super.onDestroy();
    }

    @Override
    protected void onStop() {
     if (IvwManager.getIvwSessionStarted()) {
          IOLSession.logEvent(IOLEventType.ViewDisappeared);
    	 }
     super.onStop();
    }
}
