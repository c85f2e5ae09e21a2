/*
 * Runs a paged job-offer search and shows the results in a list. performSearchTask sends a GET
 * request built from the search criteria, and the success listener parses the reply into
 * oOffersCollection and appends it to oFullOffersCollection. It then calls addOffersToList, which
 * splits each batch at the page size and shows it as two pages. A footer tap either shows the rest
 * of the batch or moves the offset on and fetches the next batch, and a header tap opens job agent
 * creation. An offer tap opens the swiping viewer, whose returned collection and index can extend
 * the list through addOffersToListFullCollection; page, retrieved and displayed counters and the
 * selected row are shared by these methods and saved across recreation.
 */
package com.stepstone.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Category;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.JobAgent;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.list.OffersAdapter;
import com.stepstone.base.model.Log;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the parent list activity for prevActivityId, the default dialogs, sServiceHost and
 * sCountryLanguage. prevActivityId decides whether the list carries a create-job-agent header row,
 * which shifts every offer position by one.
 */
public class JobSearchResultsListActivity extends StepstoneListActivity {

	/**
	 * Filters for the request. Its offset grows by DEFAULT_NR_OF_OFFERS_RETRIVED for each further
	 * batch, and it is handed on to the offer and job agent screens.
	 */
	private SearchCriteria searchCriteria;
	/**
	 * Categories from the caller, read here only for their names and selected mode in the intro
	 * text, and passed on to other screens.
	 */
	private CategoryCollection oCategoriesCollection;
	/**
	 * Null for a normal search. When present with a positive id, the request adds jobagentid and
	 * the intro names the agent.
	 */
	private JobAgent jobAgent;

	private Intent intent;

	//default textview as intro to search results
	public TextView searchIntroTextView;

	//default view row for loading additional content
	public View loadMoreView;
	/**
	 * The footer text also serves as load state: a footer tap sets it to the loading string, and a
	 * later page sets it back to the load-more string.
	 */
	public TextView loadMoreText;

	//adapter to show job offer listings
	public OffersAdapter oOffersAdapter;

	//offers collection for pagination
	public OfferCollection oOffersCollection;

	//full offer collection, containing all reponses so far
	public OfferCollection oFullOffersCollection;

	//offers shown in the list so far, kept for restoring state
	public ArrayList<Offer> offersDisplayedTilNowCollection;

	//count how many offers have been retrieved in current api call
	public int iRetrievedCount;

	//count how many offers have been  displayed in the list view
	public int iDisplayedCount;

	//keep track of clicks on show more button
	public int iPageNumber;

	//flag - used to set adapter
	public boolean isAdapterSet;

	//how results are fetched - true if from saved searches, false if from new search
	private boolean isFromLatestSearch;

	//position of list item
	private int listViewSelectedIndex;

	//request queue used for the api call
	private RequestQueue mRequestQueue;

	//add latest search to db
	private StepstoneDbAdapter favoritiesDb;

	/**
	 * Reads the search from the intent extras, which must be present. It then either rebuilds the
	 * list from saved state or shows a progress dialog and sends the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result_list);

		intent = getIntent();
		Bundle extras = intent.getExtras();

		searchCriteria = extras.getParcelable("searchCriteria");
		oCategoriesCollection = extras.getParcelable("checkedJobCategories");
		jobAgent = extras.getParcelable("jobAgent");
		prevActivityId = extras.getInt("prevActivityId", 0);
		isFromLatestSearch = extras.getBoolean("isFromLatestSearch", false);

		iPageNumber = 0;
		iDisplayedCount = 0;
		iRetrievedCount = 0;
		isAdapterSet = false;

		getSupportActionBar().setTitle(R.string.tb_mysearch_result_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		searchIntroTextView = (TextView) findViewById(R.id.search_result_intro);
		// -1 leaves the result count out of the intro and skips the tracking call in
		// buildIntroMessage, since no results are known yet.
		searchIntroTextView.setText(Html.fromHtml(buildIntroMessage(-1)));
		searchIntroTextView.setFocusable(false);

		// Inflated with no parent, so it becomes part of the list only when addFooterView is
		// called.
		loadMoreView = getLayoutInflater().inflate(R.layout.search_result_list_footer, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreTextView);

		// set the on click listener for the view
		AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {

				// -2 marks a header or footer row
				if (parent.getAdapter().getItemViewType(index) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {

					// Position 0 is the create-job-agent header only when that header was added,
					// which happens outside the job agent flow. Any other header or footer tap is
					// the load-more footer.
					if (index == 0 && prevActivityId != Static.ID_ACTIVITY_JOB_AGENT) {

						startJobAgentActivity();

					} else {
						if (loadMoreText.getText() != getString(R.string.atv_search_result_loading)) {

							loadMoreText.setText(R.string.atv_search_result_loading);

							// A new batch is needed when all of the latest batch is on screen, or
							// none of it is; otherwise its second half is still waiting. Example
							// with page size 10 and 20 retrieved: after page 1 iDisplayedCount is
							// 10, so the tap shows offers 10 to 19 without a request.
							if (iDisplayedCount == 0 || iDisplayedCount == iRetrievedCount) {
								
								// The offset moves by one full batch so the next request continues
								// after the offers already fetched.
								searchCriteria.setOffset(searchCriteria.getOffset() + Static.DEFAULT_NR_OF_OFFERS_RETRIVED);
								setSupportProgressBarIndeterminateVisibility(true);							
								performSearchTask();
								// Writes history only while the offset is 0, so this call makes no
								// change for later batches.
								updateLatestSearch();

							} else {
								
								addOffersToList();
								trackEvent("Results");
								
							}
						}
					}
				} else {

					// Passing the full collection lets the viewer swipe over every offer fetched
					// so far, not only those on screen.
					Intent intent = new Intent(JobSearchResultsListActivity.this, ShowOfferSwipingActivity.class);
					intent.putExtra("searchCriteria", searchCriteria);
					intent.putExtra("prevActivityId", Static.ID_ACTIVITY_SEARCH_RESULTS);
					intent.putExtra("offersCollection", oFullOffersCollection);
					// Subtracts one for the header row so the index matches the collection. The
					// job agent flow has no header, so there the index is used as it is.
					intent.putExtra("offersIndex", prevActivityId != Static.ID_ACTIVITY_JOB_AGENT ? index - 1 : index);
					intent.putExtra("oCategoriesCollection", oCategoriesCollection);
					startActivityForResult(intent, Static.ID_ACTIVITY_SHOW_OFFER);

				}
			}
		};

		oOffersCollection = new OfferCollection();
		oFullOffersCollection = new OfferCollection();
		offersDisplayedTilNowCollection = new ArrayList<Offer>();

		// Created before the branch, so a fresh start can add to it in addOffersToList.
		oOffersAdapter = new OffersAdapter(this, R.layout.search_result_list_row, oOffersCollection.getOffers(),
				StepstoneVolley.getImageLoader());

		getListView().setOnItemClickListener(categoryItemListener);

		// Rebuilds the screen from the saved lists and counters without sending a new request.
		if (savedInstanceState != null) {

			oFullOffersCollection = savedInstanceState.getParcelable("OffersDataList");
			offersDisplayedTilNowCollection = savedInstanceState.getParcelableArrayList("offersDisplayedTilNowCollection");
			searchIntroTextView.setText(Html.fromHtml(savedInstanceState.getString("headerText")));
			// Replaces the footer inflated above, which no list holds yet.
			loadMoreView = getLayoutInflater().inflate(R.layout.search_result_list_footer, null);
			loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreTextView);

			iPageNumber = savedInstanceState.getInt("iPageNumber");
			iRetrievedCount = savedInstanceState.getInt("iRetrievedCount");
			iDisplayedCount = savedInstanceState.getInt("iDisplayedCount");
			listViewSelectedIndex = savedInstanceState.getInt("listViewSelectedIndex");

			// The header row for creating a job agent (outside flow 13) is not a result, so the
			// count of results is the same in both flows.
			int allResultsCount = oFullOffersCollection.getResultsCount();

			// Keeps the footer while more results exist than the pages shown. Example with page
			// size 10: 35 results after 2 pages gives 35 > 20.
			if (allResultsCount > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE) {

				getListView().addFooterView(loadMoreView);

			} else if (allResultsCount > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE && iPageNumber > 1
					&& iRetrievedCount != 0) {
				loadMoreText.setText(R.string.atv_search_result_load_more);
			} else {

				loadMoreText.setText("");
				loadMoreView.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.GONE);
				getListView().removeFooterView(loadMoreView);

			}

			// Header and footer are added before setAdapter below, which older Android ListView
			// versions require.
			if (prevActivityId != Static.ID_ACTIVITY_JOB_AGENT) {
				View createJobAgentView = getLayoutInflater().inflate(R.layout.search_result_list_job_agent_row, null);
				getListView().addHeaderView(createJobAgentView);
			}

			oOffersAdapter = new OffersAdapter(this, R.layout.search_result_list_row, oOffersCollection.getOffers(),
					StepstoneVolley.getImageLoader());

			// Refills the adapter in the saved order, so the restored list shows the same rows as
			// before.
			for (int i = 0; i < offersDisplayedTilNowCollection.size(); i++) {
				oOffersAdapter.add(offersDisplayedTilNowCollection.get(i));
			}
			// The latest response, whose second half may not be shown yet, is restored after the
			// adapter has taken its own list.
			oOffersCollection = savedInstanceState.getParcelable("OffersCollection");

			getListView().setAdapter(oOffersAdapter);
			getListView().setSelection(listViewSelectedIndex);

		} else {

			// Cancelling the dialog closes the activity instead of leaving an empty list on
			// screen.
			defaultProgressDialog.setMessage(getString(R.string.progress_dialog_loading));
			defaultProgressDialog.setCancelable(true);
			defaultProgressDialog.setCanceledOnTouchOutside(false);
			defaultProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					oAppTask.cancel(true);
					finish();
				}
			});
			defaultProgressDialog.show();

			setSupportProgressBarIndeterminateVisibility(true);

			performSearchTask();
			updateLatestSearch();

		}
	}// onCreate

	/**
	 * Sends the current criteria and categories so the new agent starts from this search.
	 * onActivityResult takes no action for this request code.
	 */
	private void startJobAgentActivity() {
		Intent intent = new Intent(this, JobAgentActivity.class);
		intent.putExtra("searchCriteria", searchCriteria);
		intent.putExtra("checkedJobCategories", oCategoriesCollection);
		startActivityForResult(intent, Static.ID_ACTIVITY_CREATE_JOBAGENT);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// The full, latest and displayed offer lists are saved so a recreated activity can rebuild
		// the adapter without a new request.
		savedInstanceState.putParcelable("OffersDataList", oFullOffersCollection);
		savedInstanceState.putParcelable("OffersCollection", oOffersCollection);
		savedInstanceState.putParcelableArrayList("offersDisplayedTilNowCollection", offersDisplayedTilNowCollection);

		super.onSaveInstanceState(savedInstanceState);

		// Calling buildIntroMessage with a real count also sends its tracking data, so tracking is
		// sent each time state is saved.
		savedInstanceState.putString("headerText", buildIntroMessage(oFullOffersCollection.getResultsCount()));
		savedInstanceState.putInt("iPageNumber", iPageNumber);
		savedInstanceState.putInt("iRetrievedCount", iRetrievedCount);
		savedInstanceState.putInt("iDisplayedCount", iDisplayedCount);
		savedInstanceState.putInt("listViewSelectedIndex", listViewSelectedIndex);
	}

	/**
	 * Writes the coordinates into the shared search criteria.
	 */
	public void setLocation(Location location) {
		searchCriteria.setSearchWhereLatitude(location.getLatitude());
		searchCriteria.setSearchWhereLongitude(location.getLongitude());
	}

	/**
	 * Builds the listings URL from the criteria and queues a GET request. Parameters with empty or
	 * zero values are left out, while offset and limit are always sent. Results come back through
	 * the two listeners below.
	 */
	public void performSearchTask() {

		mRequestQueue = StepstoneVolley.getRequestQueue();
		Uri.Builder url = StepstoneJsonObjectRequest.getBaseUri(sServiceHost,
				getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		url.appendEncodedPath("m/api/search/listings");

		// When this resource flag is true, the place text is added to the keyword instead of being
		// sent as its own where parameter. Example: what "nurse" and where "Berlin" give
		// what=nurse Berlin and no where.
		boolean bSettingsSearchIncludeWhereFieldInWhatField = getResources().getBoolean(
				R.bool.SettingsSearchIncludeWhereFieldInWhatField);

		if (searchCriteria.getSearchWhere().length() > 0 && !bSettingsSearchIncludeWhereFieldInWhatField)
			url.appendQueryParameter("where", searchCriteria.getSearchWhere());

		StringBuilder whatKeyword = new StringBuilder(searchCriteria.getSearchWhat());
		if(bSettingsSearchIncludeWhereFieldInWhatField)
			whatKeyword.append(" ").append(searchCriteria.getSearchWhere());
		
		// Trimming drops the joining space when only one of the two parts is set.
		if (whatKeyword.toString().trim().length() > 0)
			url.appendQueryParameter("what", whatKeyword.toString().trim());

		if (searchCriteria.getSearchRadius() != 0)
			url.appendQueryParameter("radius", String.valueOf(searchCriteria.getSearchRadius()));

		if (searchCriteria.getSearchCategories().length() > 0)
			url.appendQueryParameter("categories", searchCriteria.getSearchCategories());

		if (jobAgent != null && jobAgent.getJobAgentId() > 0)
			url.appendQueryParameter("jobagentid", String.valueOf(jobAgent.getJobAgentId()));

		url.appendQueryParameter("offset", String.valueOf(searchCriteria.getOffset()));
		url.appendQueryParameter("limit", String.valueOf(searchCriteria.getResultsPerPage()));

		JsonObjectRequest myReq = new StepstoneJsonObjectRequest(Method.GET, url.build().toString(), null,
				searchRequestSuccessListener(), searchRequestErrorListener());
		// The tag lets onDestroy cancel every request this activity queued.
		myReq.setTag(this);

		mRequestQueue.add(myReq);
	}

	/**
	 * Records the search only for the first batch of a new search. A search started from the
	 * history itself is not written back.
	 */
	public void updateLatestSearch() {

		if (searchCriteria.getOffset() == 0 && !isFromLatestSearch) {
			// The database is opened and closed within the call, so no handle outlives it.
			favoritiesDb = new StepstoneDbAdapter(getBaseContext());
			favoritiesDb.openForWrite();
			favoritiesDb.removeSearchHistory();
			favoritiesDb.addSearchHistory(searchCriteria);
			favoritiesDb.close();
		}

	}
	
	/**
	 * Replaces oOffersCollection with the parsed batch, merges it into the full collection, resets
	 * the displayed count and shows the first half of the batch.
	 */
	private Response.Listener<JSONObject> searchRequestSuccessListener() {
	    return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {

        		setSupportProgressBarIndeterminateVisibility(false);

        		if (defaultProgressDialog.isShowing())
        			defaultProgressDialog.dismiss();

        		try {
        			oOffersCollection = new OfferCollection();
        			// totalItems is the count of all matches, not of this batch, and it drives the
        			// footer and the intro text.
        			oOffersCollection.setResultsCount(Integer.parseInt(response.getJSONObject("data").getString("totalItems")));

        			JSONArray array = response.getJSONObject("data").getJSONArray("items");

        			Offer listing = new Offer();

        			for (int i = 0; i < array.length(); i++) {

        				listing = new Offer();
        				listing.setOfferId(Integer.parseInt(array.getJSONObject(i).getString("id")));
        				listing.setJobTitle(array.getJSONObject(i).getString("title"));
        				// encode the logo url, keeping path separators and the scheme colon
        				listing.setCompanyLogo(Uri.encode(array.getJSONObject(i).getString("companyLogoURL"), "/:"));
        				listing.setCompanyName(array.getJSONObject(i).getString("companyName"));
        				listing.setLanguage(sCountryLanguage);
        				listing.setSitecountry(sSiteCountry);
        				listing.setCity(array.getJSONObject(i).getString("city"));
        				listing.setDate(array.getJSONObject(i).getString("date"));

        				oOffersCollection.addOffer(listing);
        			}

        		} catch (JSONException jsonEx) {
        			// On bad JSON the alert is shown, but the code below still runs with the
        			// offers parsed before the failure.
        			handleErrorMessage(getString(R.string.error_generic_error));
        		}

        		searchIntroTextView.setText(Html.fromHtml(buildIntroMessage(oOffersCollection.getResultsCount())));

        		oFullOffersCollection.addOffers(oOffersCollection);
        		// The total from the latest reply overwrites the stored one.
        		oFullOffersCollection.setResultsCount(oOffersCollection.getResultsCount());

        		iRetrievedCount = oOffersCollection.getOffers().size();
        		// Zero marks a new batch with nothing shown yet, which the footer tap uses to
        		// choose between showing more and fetching.
        		iDisplayedCount = 0;

        		addOffersToList();
	        }
	    };
	}

	/**
	 * Hides both progress indicators and shows a message derived from the Volley error.
	 */
	private Response.ErrorListener searchRequestErrorListener() {
	    return new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	setSupportProgressBarIndeterminateVisibility(false);

	    		if (defaultProgressDialog.isShowing())
	    			defaultProgressDialog.dismiss();

	    		handleErrorMessage(VolleyErrorHelper.getMessage(error, getApplicationContext()));

	    		Log.d("m/api/search/listings:" + error);
	        }
	    };
	}

	/**
	 * Shows the shared alert dialog; its OK button only closes it.
	 */
	private void handleErrorMessage(String thatMessage) {
		setSupportProgressBarIndeterminateVisibility(false);

		defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
		defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(thatMessage, getApplicationContext()));
		defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		defaultAlertDialog.show();
	}

	/**
	 * Shows one page of the latest batch, then updates header, footer and selection. Odd page
	 * numbers take offers from 0 to the page size and even ones from the page size to the end of
	 * the batch, so each batch fills two pages.
	 */
	public void addOffersToList() {
		List<Offer> tempOffers = oOffersCollection.getOffers();

		int listStart = 0;
		int listEnd = iRetrievedCount;

		// Incremented before use, so the first call shows page 1.
		iPageNumber++;
		if (iPageNumber % 2 == 0) {
			listStart = Static.DEFAULT_NR_OF_OFFERS_PER_PAGE;
		} else {
			listEnd = Static.DEFAULT_NR_OF_OFFERS_PER_PAGE;
		}

		// handle responses with fewer offers than a full page
		listEnd = Math.min(listEnd, iRetrievedCount);
		// Example with page size 10 and a batch of 7: page 1 shows offers 0 to 6, while an even
		// page would get start 7 and end 7 and add nothing.
		listStart = Math.min(listStart, iRetrievedCount);

		for (int i = listStart; i < listEnd; i++) {
			Offer offer = tempOffers.get(i);
			oOffersAdapter.add(offer);
			// Also kept for onSaveInstanceState, so a restore can refill the adapter.
			offersDisplayedTilNowCollection.add(offer);
			iDisplayedCount++;
		}
		
		int allResultsCount = oFullOffersCollection.getResultsCount();

		// The header is added on the first page only, and before setListAdapter below, which older
		// ListView versions require.
		if (iPageNumber == 1 && prevActivityId != Static.ID_ACTIVITY_JOB_AGENT) {
			View createJobAgentView = getLayoutInflater().inflate(R.layout.search_result_list_job_agent_row, null);
			getListView().addHeaderView(createJobAgentView);
		}
		
		// The footer is added once, on page 1, when more results exist. Later pages only set its
		// text from loading back to load more.
		if (allResultsCount > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE && iPageNumber == 1) {
		
			getListView().addFooterView(loadMoreView);
		
		} else if (allResultsCount > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE && iPageNumber > 1
				&& iRetrievedCount != 0) {
			loadMoreText.setText(R.string.atv_search_result_load_more);
		} else {

			// No more results remain, so the footer is hidden and removed.
			loadMoreText.setText("");
			loadMoreView.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
			getListView().removeFooterView(loadMoreView);

		}
		
		// The adapter is set once, after the first header and footer are in place.
		if (!isAdapterSet) {
			setListAdapter(oOffersAdapter);
			isAdapterSet = true;
		}

		oOffersAdapter.notifyDataSetChanged();
		
		
		// Moves the selection down by about one page so new rows come into view. With the header
		// and page size 10 it runs 0, 11, 20, 31, 40, adding 11 on even pages and 9 on odd ones;
		// without the header it adds 10 each time.
		if (iPageNumber > 1) {
			if(prevActivityId != Static.ID_ACTIVITY_JOB_AGENT) {
				listViewSelectedIndex = iPageNumber % 2 == 0 ? listViewSelectedIndex + Static.DEFAULT_NR_OF_OFFERS_PER_PAGE + 1: listViewSelectedIndex + Static.DEFAULT_NR_OF_OFFERS_PER_PAGE - 1;
				}else{
			   	listViewSelectedIndex = listViewSelectedIndex + Static.DEFAULT_NR_OF_OFFERS_PER_PAGE;	
				}
			}
		
		// Clamps to the last row when fewer rows were added; the count includes header and footer.
		if (listViewSelectedIndex >= getListView().getCount()) {
			listViewSelectedIndex = getListView().getCount() - 1;
		}
		
		getListView().setSelection(listViewSelectedIndex);
	}

	//adds offers to list based on full collection index
	public void addOffersToListFullCollection(int _offerIndex) {

		// Adds offers from the full collection, starting after those already displayed, up to the
		// end of the page that holds _offerIndex. It then sets the page number and footer as
		// addOffersToList does. Example with page size 10: index 23 gives page 3, so offers up to
		// position 29, or to the end of the collection, are added.
		List<Offer> tempOffers = oFullOffersCollection.getOffers();

		int newPageNumber = _offerIndex / Static.DEFAULT_NR_OF_OFFERS_PER_PAGE + 1;

		int listStart = iDisplayedCount;
		int listEnd = Math.min(newPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE, tempOffers.size());

		for (int i = listStart; i < listEnd; i++) {
			Offer offer = tempOffers.get(i);
			oOffersAdapter.add(offer);
			iDisplayedCount++;
		}

		// The page counter jumps straight to the page reached, even if that skips several pages.
		iPageNumber = newPageNumber;

		if (oFullOffersCollection.getResultsCount() > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE
				&& iPageNumber == 1) {

			getListView().addFooterView(loadMoreView);

		} else if (oFullOffersCollection.getResultsCount() > iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE
				&& iPageNumber > 1 && iRetrievedCount != 0) {
			loadMoreText.setText(R.string.atv_search_result_load_more);
		} else {

			loadMoreText.setText("");
			loadMoreView.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
			getListView().removeFooterView(loadMoreView);

		}

		if (!isAdapterSet) {
			setListAdapter(oOffersAdapter);
			isAdapterSet = true;
		}

		oOffersAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the HTML intro for the list header. -1 adds no count and sends no tracking; 0, 1 and
	 * larger counts each get their own wording, and any value other than -1 sends tracking data.
	 */
	public String buildIntroMessage(int numberOfResults) {

		String sIntroMmessage = "";

		// A job agent search is described by the agent name alone, without the criteria.
		if (jobAgent != null && jobAgent.getJobAgentId() > 0) {
			sIntroMmessage += getString(R.string.atv_search_result_intro_JA) + " " + jobAgent.getJobAgentName();
		} else {

			sIntroMmessage += getString(R.string.atv_search_result_intro);

			if (searchCriteria.getSearchCategories().length() > 0) {
				String nameOfSelected = "";
				int categoryTextLimit = 0;
				int categoriesSelected = 0;

				// Counts every selected category but names only the first three.
				for (int i = 0; i < oCategoriesCollection.getCategories().size(); i++) {

					Category temp = oCategoriesCollection.getCategories().get(i);
					if (temp.getCategoryMode()) {
						categoriesSelected++;
						// display only 3 categories in the introduction text
						if (categoryTextLimit < 3) {
							nameOfSelected += ", " + temp.getCategoryName().trim();
							categoryTextLimit++;
						}
					}

				}

				// Drops the leading comma. Example: selected A, B, C and D build ", A, B, C",
				// which becomes " A, B, C...".
				if (nameOfSelected.trim().length() > 0)
					nameOfSelected = nameOfSelected.substring(1);
				if (categoriesSelected > 3)
					nameOfSelected += "...";

				sIntroMmessage += " " + getString(R.string.atv_search_result_intro_categories) + " <b>"
						+ nameOfSelected + "</b>";
			}

			if (searchCriteria.getSearchWhat().trim().length() > 0) {
				sIntroMmessage += " " + getString(R.string.atv_search_result_intro_what) + " <b>"
						+ searchCriteria.getSearchWhat() + "</b>";
			}

			if (searchCriteria.getSearchWhere().trim().length() > 0) {
				sIntroMmessage += " " + getString(R.string.atv_search_result_intro_where) + " <b>"
						+ searchCriteria.getSearchWhere() + "</b>";
			}

		}

		if (numberOfResults > 1) {
			sIntroMmessage += " " + getString(R.string.atv_search_result_intro_returned) + " <b>"
					+ String.format(getString(R.string.atv_search_result_intro_count), numberOfResults) + "</b>";
		} else if (numberOfResults == 1) {
			sIntroMmessage += " " + getString(R.string.atv_search_result_intro_returned) + " <b>"
					+ String.format(getString(R.string.atv_search_result_intro_count_one), numberOfResults) + "</b>";
		} else if (numberOfResults == 0) {
			sIntroMmessage += " " + getString(R.string.atv_search_result_intro_returned_no_matches) + " <b>"
					+ getString(R.string.atv_search_result_intro_no_matches) + "</b>";
		}

		if (numberOfResults != -1) {

			Hashtable<String, String> trackData = new Hashtable<String, String>();

			trackData.put("pageName", "Results");
			if (numberOfResults > 0) {
				trackData.put("events", "event11");
			} else {
				trackData.put("events", "event10");
			}
			trackData.put("prop10", searchCriteria.getSearchWhat());
			trackData.put("prop12", searchCriteria.getSearchWhere());

			// eVar22 records which screen started the search, taken from prevActivityId.
			if (prevActivityId == Static.ID_ACTIVITY_JOB_AGENT)
				trackData.put("eVar22", "DMJobAgent");
			else if (prevActivityId == Static.ID_ACTIVITY_LATEST_SEARCH)
				trackData.put("eVar22", "DMLatestSearch");
			else
				trackData.put("eVar22", "JobSearch");

			ArrayList<String> eVar11Elements = new ArrayList<String>();

			if (searchCriteria.getSearchWhat().toString().trim().length() > 0) {
				eVar11Elements.add("What");
			}
			if (searchCriteria.getSearchWhere().toString().trim().length() > 0) {
				eVar11Elements.add("Where");
			}
			if (searchCriteria.getSearchCategories().length() > 0) {
				eVar11Elements.add("Categories");
			}
			if (searchCriteria.getSearchRadius() != 0) {
				eVar11Elements.add("Radius");
			}

			// Strips spaces and brackets from the list text and turns commas into pipes. Example:
			// [What, Radius] becomes What|Radius.
			String strRet = eVar11Elements.toString().replaceAll("[\\s\\[\\]]", "").replaceAll(",", "|");

			// eVar11 - used search fields: What|Where|Categories|Radius
			trackData.put("eVar11", strRet);

			trackEvent(trackData);
		}

		return sIntroMmessage;
	}

	@Override
	public void onDestroy() {
		setListAdapter(null);
		// A search still running is dropped, so its answer never reaches the closed screen.
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		// The create job agent action is offered only when this search is not already a job agent.
		if (jobAgent == null) {
			// menu.add with only a title gives the item id 0, which is the case
			// onOptionsItemSelected matches.
			menu.add(R.string.bt_create_JA).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startJobAgentActivity();
			return true;
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_CANCELED return carries the viewer's full collection, which may have grown, and
		// the index of the last offer shown. Any other result closes this list too.
		if (requestCode == Static.ID_ACTIVITY_SHOW_OFFER) {
			if (resultCode == RESULT_CANCELED) {
				Bundle extras = data.getExtras();
				oFullOffersCollection = extras.getParcelable("offersCollection");
				int offerIndex = extras.getInt("offerIndex");
				if(prevActivityId != Static.ID_ACTIVITY_JOB_AGENT) { 
					offerIndex = offerIndex - 1;
				}
				// Offers beyond the pages shown are appended so the list reaches the offer last
				// viewed.
				if (offerIndex >= iPageNumber * Static.DEFAULT_NR_OF_OFFERS_PER_PAGE) {
					addOffersToListFullCollection(offerIndex);
				}
				// Selects the row three above that offer, clamped at 0 and at the row count, so
				// the offer appears with a few rows before it.
				int iListSelection = offerIndex - 3;
				if (iListSelection < 0) {
					iListSelection = 0;
				}
				iListSelection = Math.min(iListSelection, getListView().getCount());
				getListView().setSelection(iListSelection);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// View events are logged only while IvwManager reports a started session; onStop sends the
		// matching disappeared event.
		if (IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewAppeared, "search", null);
	}

	@Override
	protected void onStop() {

		if (IvwManager.getIvwSessionStarted())
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		super.onStop();
	}

}
