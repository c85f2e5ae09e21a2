/*
 * Shows one job offer at a time from a paged list of offers and lets the user swipe to the
 * previous or next one. onCreate reads the list, the position and the search criteria from the
 * extras. For a link carrying an "id" it instead starts a search for that id alone.
 * refreshListingView fills the current ViewSwitcher child with the offer's header fields, favorite
 * star and web view. It fetches the next page through performSearchTask when the position passes
 * the loaded offers but not the server's total, and the search success handler appends the page
 * and calls refreshListingView again. Some offers get their HTML from a separate listing request;
 * others load their detail URL directly. Back and Up hand the collection and position back to the
 * caller, or restart the search screen when the activity was opened from a link.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.listeners.SimpleGestureFilter;
import com.stepstone.base.model.Log;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own swipe listener: dispatchTouchEvent feeds every touch to a
 * SimpleGestureFilter, which calls back onSwipe and onDoubleTap.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class ShowOfferActivity extends StepstoneActivity implements SimpleGestureFilter.SimpleGestureListener {

	// Each refresh looks its views up again in getCurrentView(), because every swipe makes the
	// other child current.
	public ViewSwitcher switcher;
	private TextView offerTitleTextView;
	private TextView offerCompanyTextView;
	private TextView offerLocationTextView;
	private TextView offerDateTextView;
	// Assigned by prepareWebView from the current switcher child. It is null until the first offer
	// is rendered, which is why several callers check it.
	private WebView offerWebView;

	private RequestQueue mRequestQueue;

	// The offer on screen. It is null until refreshListingView picks one, so the menu code checks
	// it before use.
	private Offer oListing;
	// Empty until a listing response arrives. Its emptiness also decides whether Back walks the
	// web view history, in onKeyDown.
	public String offerHTMLContent;

	// Holds the query sent by performSearchTask. Its offset moves forward one page each time more
	// offers are needed.
	private SearchCriteria searchCriteria;
	// Holds the offers loaded so far plus the results count reported by the server. Fetched pages
	// are appended to it in order.
	public OfferCollection oOffersCollection;

	private SimpleGestureFilter detector;

	// The zero-based swipe position. It does not count the skipped placeholder entry; see
	// jaCreateElementPassed.
	public int offersIndex;
	private boolean isFavorites = false;

	// Set only from a link's "id". At 0, refreshListingView never takes its link branch.
	private int listingId;
	private boolean isFromExternalLocation;
	// When true, no listing request is sent and the web view shows whatever offerHTMLContent
	// already holds.
	private boolean isListingDataLoaded;
	
	// Becomes true once an entry with offer id 0 has been stepped over, and stays true. From then
	// on each collection index is the swipe position plus one.
	private boolean jaCreateElementPassed;
	// The entry at this position is checked for offer id 0 when the title counter is computed.
	private int createJaButtonPos;
    /*
     * Share Action
     */
	private ShareActionProvider mShareActionProvider;
	// A star button and a database adapter, both replaced on each render. The click listener uses
	// whichever pair is current at click time.
	private ImageButton ibFavoriteButton;
	private StepstoneDbAdapter favoritiesDb;
	// Records the label of the last chosen share target. It is sent with the tracking event when a
	// share returns OK.
	private String shareTargetType = "Email";
	
	
	// The order below matters: refreshListingView reads the criteria, the collection and
	// offersIndex, so all three must be non-null and set before it runs.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_offer);
		
		getSupportActionBar().setTitle(R.string.tb_offer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
			
		// A link from outside (VIEW intent) carries no extras: it starts from an empty search.
		if (extras == null) {
			extras = new Bundle();
		}
		searchCriteria = extras.getParcelable("searchCriteria");
		if (searchCriteria == null) {
			searchCriteria = new SearchCriteria();
		}
		isListingDataLoaded = extras.getBoolean("isListingDataLoaded", false);
		// onStart compares this value to decide which tracking data to send.
		prevActivityId = extras.getInt("prevActivityId", 0);
		createJaButtonPos = extras.getInt("createJaButtonPos", 0);

		oOffersCollection = extras.getParcelable("offersCollection");
		if (oOffersCollection == null) {
			oOffersCollection = new OfferCollection();
		}

		offersIndex = extras.getInt("offersIndex",0);
		
		// correct badly set offersIndex (offerIndex is always 1 more than offersIndex)
		if( offersIndex == oOffersCollection.getOffers().size()){
			// Example: the caller passes 20 while 20 offers are loaded, so the position becomes
			// 19, the last valid one.
			offersIndex--;
		}
		
		// An empty string means there is no HTML to show yet.
		offerHTMLContent = "";

		// Receives touches from dispatchTouchEvent and reports swipes to onSwipe.
		detector = new SimpleGestureFilter(this,this);
		switcher = (ViewSwitcher) findViewById(R.id.flipper);

		isFromExternalLocation = false;

		// Non-null when the intent carries a URI, as a link does.
		Uri data = getIntent().getData();

		if (data != null) {
			// A link with no numeric "id" query parameter opens the search screen instead. The
			// activity is marked as opened from outside, so leaving it restarts the search
			// screen rather than returning a result. The offer found for the link is the first.
			try {
				// A missing "id" also lands in the catch block, because parseInt throws
				// NumberFormatException for null. Example: "?id=123" gives 123.
				listingId = Integer.parseInt(data.getQueryParameter("id"));
			} catch (NumberFormatException e) {
				goToHomeActivity();
				return;
			}
			isFromExternalLocation = true;
			// The collection will hold only the search results for this id, so the first one is
			// shown.
			offersIndex = 0;
		}
		
		// From a link the collection is still empty here, so this call starts the search;
		// otherwise it renders the offer passed in.
		refreshListingView(offersIndex);		
				
	}

	// Saves the web view state into the same bundle before the activity's own state, but only once
	// a web view has been prepared.
	public void onSaveInstanceState(Bundle savedInstanceState) {  
	    if (offerWebView != null) {
	    	offerWebView.saveState(savedInstanceState);
	    }
	    super.onSaveInstanceState (savedInstanceState);    
	}  
	    
	// Restores the web view state after super, only when a web view exists at this point.
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
		super.onRestoreInstanceState(savedInstanceState);
		if (offerWebView != null) {
			offerWebView.restoreState(savedInstanceState);
		}
	}
	

	
	// Requests GET <base>/m/api/listing/show?id=<offer id>, so oListing must be set first.
	// Example: offer 42 gives ".../m/api/listing/show?id=42". The tag lets onDestroy cancel the
	// request.
	public void fetchListing() {
		
		mRequestQueue = StepstoneVolley.getRequestQueue();

		Uri.Builder builder = StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		
		builder.appendEncodedPath("m/api/listing/show");
		builder.appendQueryParameter("id", Integer.toString(oListing.getOfferId()));
		
		JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(),
				null,
				listingRequestSuccessListener(),
				listingRequestErrorListener()
				);
		myReq.setTag(this);
		
		mRequestQueue.add(myReq);
		
	}
	
	// Stores data.content as the page HTML and data.shortURL as the offer's short link, then
	// reloads the web view and rebuilds the menu. A missing "data", "content" or "shortURL" key
	// raises JSONException, which logs the response and shows the generic error.
	private Response.Listener<JSONObject> listingRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

        		setSupportProgressBarIndeterminateVisibility(false);
  
        		try {   

    				JSONObject data =	response.getJSONObject("data");
    				
    				offerHTMLContent = data.getString("content");
    				oListing.setTwitterUrl(data.getString("shortURL"));
    				
    				// The listing's latitude and longitude arrive as strings and are parsed here.
    				// An empty or non-numeric value counts as 0, no location.
    				Location listingLocationData = new Location("");
    				listingLocationData.setLatitude(data.optDouble("latitude", 0));
    				listingLocationData.setLongitude(data.optDouble("longitude", 0));
    				
    				oListing.setLocation(listingLocationData);

    				refreshWebViewContent();
    				// Rebuilding the menu reruns onCreateOptionsMenu, so the map item and the
    				// share text pick up the new location and short link.
    				invalidateOptionsMenu();
    				
    			} catch (JSONException e) {
    				Log.e("m/api/listing/show: " + response);
					handleErrorMessage(getString(R.string.error_generic_error));
    			}
            }
        };
    }

	// The Volley error is turned into a message and shown in the alert dialog.
	private Response.ErrorListener listingRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
        		setSupportProgressBarIndeterminateVisibility(false);
				handleErrorMessage(VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        };
    }
	
	// Handles three cases. A link with nothing loaded yet searches for its id. A position past the
	// loaded offers but below the total fetches the next page, whose handler calls back here.
	// Anything else renders the offer at the position into the current switcher child.
	public void refreshListingView(int offerIndex) {
		
		// If we came here from a web link we need to fetch record from server
		if (listingId > 0 && oOffersCollection.getOffers().size() == 0) {
			
			// The listing id is sent as the "what" keyword, with no location, offset 0 and one
			// default page.
			searchCriteria.setSearchWhat(Integer.toString(listingId));
			searchCriteria.setSearchWhereLongitude(0D);
			searchCriteria.setSearchWhereLatitude(0D);
			searchCriteria.setUserLanguage(sCountryLanguage);
			searchCriteria.setOffset(0);
			searchCriteria.setResultsPerPage(Static.DEFAULT_NR_OF_OFFERS_RETRIVED);

			performSearchTask();
			setSupportProgressBarIndeterminateVisibility(true);
		} else {
				
			// display Job Alert create element in standard way - just skip it
	    	if(jaCreateElementPassed){
	    		// Example: the placeholder sits at 5 and has been passed, so swipe position 7
	    		// reads collection entry 8.
	    		offerIndex++;
	    	}

			

			// If we out of scope, load more offers
			if (offerIndex >= oOffersCollection.getOffers().size() && offerIndex < oOffersCollection.getResultsCount()) {

				// Example: 20 loaded, total 57, position 20. The offset moves forward by
				// DEFAULT_NR_OF_OFFERS_RETRIVED, the page size the link branch also sets, so the
				// next page starts after the loaded ones.
				searchCriteria.setOffset(searchCriteria.getOffset() + Static.DEFAULT_NR_OF_OFFERS_RETRIVED);
				setSupportProgressBarIndeterminateVisibility(true);
				performSearchTask();

				Log.v("out of scope and more results needed");
				Log.v("_offerIndex: " + offerIndex + " oOffersCollection.getOffers().size(): " + oOffersCollection.getOffers().size() + " oOffersCollection.getResultsCount(): " + oOffersCollection.getResultsCount());

			// If we fall earlier or just within scope, show next or previous offer
			} else {
				// compute display index
				int displayedOfferIndex = offersIndex; 
				
				// is previous view create Job Alert (if yes then use different position)
				if (oOffersCollection.getOffers().get(createJaButtonPos).getOfferId() == 0) {
					// If the entry at createJaButtonPos is the placeholder, only positions up to
					// it gain one. Example: with the placeholder at 3, position 2 shows 3, and
					// position 5 shows 5 + 1 = 6 once the placeholder is passed.
					if(displayedOfferIndex <= createJaButtonPos){
						displayedOfferIndex++;
					}
				} else {
					// With no placeholder there, the counter is simply the position plus one.
					displayedOfferIndex++;
				}
				
		       
	        	// Skip Job Alert create element
				if(jaCreateElementPassed){
					displayedOfferIndex++;
				}		        
		        
				// If this entry has offer id 0, the next entry is shown instead, and the flag
				// shifts every later lookup by one.
				oListing = oOffersCollection.getOffers().get(offerIndex);

				if (oListing.getOfferId() == 0) {
					oListing = oOffersCollection.getOffers().get(offerIndex+1);
					jaCreateElementPassed = true;
				}

				
				// Example: the 3rd of 57 results gives the tb_offer text followed by " (3/57)".
				getSupportActionBar().setTitle(getText(R.string.tb_offer)  +  " (" + displayedOfferIndex + "/" + oOffersCollection.getResultsCount() + ")");
				// Rebuilding the menu makes the map item and the share intent follow the newly
				// selected offer.
				invalidateOptionsMenu();
				
				// The four header views are looked up in the child that the last swipe made
				// current.
				offerTitleTextView = (TextView) switcher.getCurrentView().findViewById(R.id.listingTitle);
				offerCompanyTextView = (TextView) switcher.getCurrentView().findViewById(R.id.listingCompany);
				offerLocationTextView = (TextView) switcher.getCurrentView().findViewById(R.id.listingLocation);
				offerDateTextView = (TextView) switcher.getCurrentView().findViewById(R.id.listingDate);

				offerTitleTextView.setText(oListing.getJobTitle());
				offerCompanyTextView.setText(oListing.getCompanyName());
				offerLocationTextView.setText(oListing.getCity());
				offerDateTextView.setText(oListing.getDate());
	
		        ibFavoriteButton = (ImageButton) switcher.getCurrentView().findViewById(R.id.iconFavorites);
		        // The star is reset to off first, so a reused child does not keep the previous
		        // offer's state.
		        ibFavoriteButton.setImageResource(R.drawable.btn_star_big_off);
		        // The adapter is opened only for this one lookup and closed right after it.
		        favoritiesDb = new StepstoneDbAdapter(getBaseContext());
		
		        /*
		         * Show favorites button
		         */
		        favoritiesDb.openForRead();
		        isFavorites = favoritiesDb.existsFavorites(oListing.getOfferId());
				favoritiesDb.close();
		
				/*
				 * Set icons
				 */
				if (isFavorites) {
					ibFavoriteButton.setImageResource(R.drawable.btn_star_big_on);
					// The offer is already a favorite, so a tap does nothing.
					ibFavoriteButton.setOnClickListener(null);
				} else {
		        	// A tap stores the current oListing as a favorite, turns the star on, stops
		        	// further taps and sends a tracking event.
		        	ibFavoriteButton.setOnClickListener (new View.OnClickListener() {
		        		public void onClick(View v) {
		        			
		        			ibFavoriteButton.setImageResource(R.drawable.btn_star_big_on);
		        			ibFavoriteButton.setClickable(false);
		        			
		        			favoritiesDb.openForWrite();
		        			favoritiesDb.addFavorites(oListing);
		        			favoritiesDb.close();

		        			Hashtable<String, String> trackData;
		        			
		        			trackData = new Hashtable<String, String>();
		        			trackData.put("pageName", "JobOfferDetail");
							trackData.put("events", "event16");

							trackEvent(trackData);
		        		}
		        	});
				}		
		        
				// Must run before any loading, because it assigns offerWebView for the current
				// child.
				prepareWebView();
		
				// Offers of type "XMLtemplate" or "standard" (ignoring case), and any offer with
				// an empty detail URL, are shown from HTML fetched by fetchListing. All other
				// offers load their detail URL.
				if (oListing.getOfferType().compareToIgnoreCase("XMLtemplate") == 0 || oListing.getOfferType().compareToIgnoreCase("standard") == 0 || oListing.getDetailURL().length() == 0) {
					if (!isListingDataLoaded) {
						setSupportProgressBarIndeterminateVisibility(true);
						fetchListing();
					} 
					// Loads whatever offerHTMLContent holds right now; the listing response later
					// replaces it through refreshWebViewContent.
					offerWebView.loadData(offerHTMLContent, "text/html","utf-8");
				} else {
					offerWebView.loadUrl(oListing.getDetailURL());
				}
				
				setSupportProgressBarIndeterminateVisibility(false);
			}
			
		}
		
	}

	
	/*
	 * Return to search activity
	 */
	public void goToHomeActivity() {
		// Used both for links and for links with a bad id. The search screen is started fresh
		// instead of returning a result.
		finish();
		startActivity(new Intent(this, JobSearchActivity.class));
	}
	
	// Requests GET <base>/m/api/search/listings, built from the current searchCriteria. The
	// success handler appends the page and re-renders.
	public void performSearchTask() {
		
		setSupportProgressBarIndeterminateVisibility(true);
		
		mRequestQueue = StepstoneVolley.getRequestQueue();

		Uri.Builder builder = StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
		
		builder.appendEncodedPath("m/api/search/listings");
	
		// When this resource flag is true, the place text is folded into the keyword, and no
		// "where" or "radius" parameter is sent.
		boolean includeWhereFieldInWhatField = getResources().getBoolean(R.bool.SettingsSearchIncludeWhereFieldInWhatField);
		
		if (searchCriteria.getSearchWhere().length() > 0 && !includeWhereFieldInWhatField) {
			builder.appendQueryParameter("where", searchCriteria.getSearchWhere());
				// A radius of 0 is left out of the request.
				if (searchCriteria.getSearchRadius() != 0) {
					builder.appendQueryParameter("radius", String.valueOf(searchCriteria.getSearchRadius()));
				}
		}

		StringBuilder whatKeyword = new StringBuilder(searchCriteria.getSearchWhat());
		
		if (includeWhereFieldInWhatField) {
			// Example: what "nurse" and where "Berlin" with the flag set give what=nurse Berlin;
			// with the flag unset they give what=nurse&where=Berlin.
			whatKeyword.append(" ").append(searchCriteria.getSearchWhere());
		}
		
		// Trimming means that an empty keyword plus an empty place (" ") sends no "what" parameter
		// at all.
		if ( whatKeyword.toString().trim().length() > 0 ) {
			builder.appendQueryParameter("what", whatKeyword.toString().trim());
		}
	
		if (searchCriteria.getSearchCategories().length() > 0) {
			builder.appendQueryParameter("categories", searchCriteria.getSearchCategories());
		}

		// Offset and limit are always sent, so the server returns the page that starts at the
		// offset.
		builder.appendQueryParameter("offset", String.valueOf(searchCriteria.getOffset()));
		builder.appendQueryParameter("limit", String.valueOf(searchCriteria.getResultsPerPage()));
		
		JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(),
				null,
				searchRequestSuccessListener(),
				searchRequestErrorListener()
				);
		myReq.setTag(this);
		
		mRequestQueue.add(myReq);
		
	}

	// Parses data.totalItems, given as a string, and every item's id, title, companyLogoURL,
	// companyName, city and date. Language and site country come from the activity, not from the
	// response. A missing key aborts the whole page with the generic error, and nothing is
	// appended.
	private Response.Listener<JSONObject> searchRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

        		setSupportProgressBarIndeterminateVisibility(false);
 
        		OfferCollection oOffersCollectionFetched = new OfferCollection();

        		// defaultProgressDialog is inherited and is closed here if it is open.
        		if (defaultProgressDialog.isShowing()) {
        			defaultProgressDialog.dismiss();
        		}

        		try {

        			oOffersCollectionFetched.setResultsCount(Integer.parseInt(response.getJSONObject("data").getString("totalItems")));     					
        			
    				JSONArray array = response.getJSONObject("data").getJSONArray("items");

    				Offer oCurOffer = new Offer();

    				for (int i = 0; i < array.length(); i++) {

    					oCurOffer =  new Offer();

    					oCurOffer.setOfferId(Integer.parseInt(array.getJSONObject(i).getString("id")));
    					oCurOffer.setJobTitle(array.getJSONObject(i).getString("title"));
    					oCurOffer.setCompanyLogo(array.getJSONObject(i).getString("companyLogoURL"));
    					oCurOffer.setCompanyName(array.getJSONObject(i).getString("companyName"));
    					
    					oCurOffer.setLanguage(sCountryLanguage);
    					oCurOffer.setSitecountry(sSiteCountry);
    					oCurOffer.setCity(array.getJSONObject(i).getString("city"));
    					oCurOffer.setDate(array.getJSONObject(i).getString("date"));
    						
    					oOffersCollectionFetched.addOffer(oCurOffer);

    				}
    			} catch (JSONException e) {
					handleErrorMessage(getString(R.string.error_generic_error));
					return;
    			}

        		// The fetched page is appended to the offers already loaded. A JSON failure leaves
        		// the offers and their count as they were.
        		oOffersCollection.addOffers(oOffersCollectionFetched);
        		// The results count is set here from the fetched totalItems.
        		oOffersCollection.setResultsCount(oOffersCollectionFetched.getResultsCount());		

        		// A link whose offer is not found is not searched again.
        		if (oOffersCollection.getOffers().size() == 0) {
        			// A result can only be empty when nothing was loaded before, as with a link's
        			// id search.
        			handleErrorMessage(getString(R.string.error_generic_error));
        			return;
        		}
        		// Re-renders at the current position. For a link, offersIndex is 0, so the first
        		// found offer is shown.
        		refreshListingView(offersIndex);
            }
        };
    }

	// Network and server errors only hide the progress and show a message; nothing is retried.
	private Response.ErrorListener searchRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	setSupportProgressBarIndeterminateVisibility(false);
    			handleErrorMessage(VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        };
    }

	// Reuses the inherited alert dialog. The message text is passed through VolleyErrorHelper
	// again, and the OK button only closes the dialog.
	private void handleErrorMessage(String thatMessage) {
		
		setSupportProgressBarIndeterminateVisibility(false);
	
		defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
		defaultAlertDialog.setMessage(VolleyErrorHelper.getMessage(thatMessage, getApplicationContext()));
		defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {}});	
		defaultAlertDialog.show();
		
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
	    // Call onTouchEvent of SimpleGestureFilter class
	    detector.onTouchEvent(me);
	    // Touches are passed on after the detector sees them, so the web view and buttons still
	    // get them while swipes over them are detected.
	    return super.dispatchTouchEvent(me);
	}
	
	@Override
	public void onSwipe(int direction) {
		// Right shows the previous offer and stops at 0. Left shows the next offer while the next
		// position is below the server's total, not the loaded count, so refreshListingView may
		// need to fetch more. The animations are set before the child switches, and the index
		// changes after it, so the refresh fills the new current child.
		switch (direction) {
  
		  case SimpleGestureFilter.SWIPE_RIGHT : 
		  
			// suwanie w prawo = poprzedni
			if(offersIndex > 0) {
		    switcher.setInAnimation(inFromLeftAnimation());
		    switcher.setOutAnimation(outToRightAnimation()); 
   		    switcher.showPrevious();
		    offersIndex--;
		    refreshListingView(offersIndex);
			}		  
		  break;
		  case SimpleGestureFilter.SWIPE_LEFT :  
			  //suwanie w lewo = nastepny
			if(offersIndex + 1 < oOffersCollection.getResultsCount()) {
		    switcher.setInAnimation(inFromRightAnimation());
		    switcher.setOutAnimation(outToLeftAnimation()); 
		    switcher.showNext();
		    offersIndex++;
		    refreshListingView(offersIndex);
			}		  
		  break;
		}	
	}
	
	// Required by the listener interface; double taps are ignored.
	@Override
	public void onDoubleTap() {
	}
	
	// These write to the views found by the last render. Called before any render, they fail on a
	// null field.
	public void setOfferTitle (String in) { offerTitleTextView.setText(in); };	
	public void setOfferCompany (String in) { offerCompanyTextView.setText(in); };
	public void setOfferLocation (String in) { offerLocationTextView.setText(in); };
	public void setOfferDate (String in) { offerDateTextView.setText(in); };
	
	
	// Unlike the direct load in refreshListingView, the HTML here is percent-encoded with
	// Uri.encode before loadData. History is cleared so Back does not step to an earlier page.
	public void refreshWebViewContent() {
		
		if (offerWebView == null) {
			prepareWebView();
		}
		
		offerWebView.loadData(Uri.encode(offerHTMLContent), "text/html","utf-8");
		offerWebView.clearHistory();
		
	}
	
	public void prepareWebView() {
		
		// Called on every render, because each switcher child has its own web view.
		offerWebView = (WebView) switcher.getCurrentView().findViewById(R.id.webview);		
		
		offerWebView.setWebChromeClient(new WebChromeClient());
		offerWebView.setWebViewClient(new StepStoneWebViewClient());
		     
		// Pages come from the cache when present, otherwise from the network.
		offerWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        offerWebView.getSettings().setBuiltInZoomControls(true); 
        offerWebView.getSettings().setJavaScriptEnabled(true);
        
        // On HONEYCOMB and later, zoom stays available by gesture while the on-screen zoom buttons
        // are hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	offerWebView.getSettings().setDisplayZoomControls(false);
        }
        
        offerWebView.setPadding(0, 0, 0, 0);
        offerWebView.getSettings().setSupportZoom(true);
        // Loading about:blank empties the view before the new offer's content is loaded.
        offerWebView.loadUrl("about:blank");
        offerWebView.removeAllViews();
        
        int sdk_int;
        // The API level of the device, such as 8 for release "2.2". Should it fail, 3 picks the
        // branch below.
        try {
        	sdk_int = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
        	sdk_int = 3;
        }
        
        // From FROYO on, pages fit the screen width in one column. Older versions start at 25%
        // scale instead.
        if (sdk_int >= Build.VERSION_CODES.FROYO) {
        	offerWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			offerWebView.getSettings().setUseWideViewPort(true);
			offerWebView.getSettings().setLoadWithOverviewMode(true);
        } else {
        	offerWebView.setInitialScale(25);
			offerWebView.getSettings().setUseWideViewPort(true);
			try {
				// The method is looked up by reflection; if it is missing or fails, the exception
				// is ignored, and the layout is then left unchanged.
				Method m = offerWebView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
				if (m != null) {
					m.invoke(offerWebView, false);
					offerWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				}
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
        }
    
	}
	
	// Keeps navigation inside the web view and hands mailto links to an email app.
	private class StepStoneWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The address is everything after the first colon, query part included. The subject is
			// the current job title, and ACTION_SEND lets the user pick an app.
			if (url.startsWith("mailto:")) {
				
				final String[] mailTo = url.split(":", 2);
				
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailTo[1] });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, oListing.getJobTitle());
				
				startActivity(emailIntent);
				
			} else {
				
				// Returning true marks the link as handled here, after this client has loaded it
				// itself and shown the progress.
				view.loadUrl(url);
				setSupportProgressBarIndeterminateVisibility(true);
				
			}
			
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.FROYO ) 
		@Override 
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {       
			// A page with an SSL error is not loaded.
			handler.cancel(); 
		} 
		
		@Override 
		public void onPageFinished(WebView view, String url) {  
			// The whole cache, including files on disk, is cleared after each page, and the
			// progress is hidden.
			view.clearCache(true);
			setSupportProgressBarIndeterminateVisibility(false);
		}
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 
        // Back first walks the web view history, but only for pages loaded by URL. When
        // offerHTMLContent is non-empty, or no offer is shown yet, the activity is left instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && offerWebView != null && offerWebView.canGoBack()
                && offerHTMLContent.length() == 0) {
            offerWebView.goBack();
            return true;
        }
   	 
        // The Menu key is reported as not handled, and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
        // Call finish, this will cause onActivityResult() to be called
        // in parent activity
        		if (isFromExternalLocation) {
        			goToHomeActivity();
        		} else  {
        			Intent intent = new Intent();
        			intent.putExtra("offersCollection", oOffersCollection);
        			intent.putExtra("offerIndex", offersIndex+1); // increase index, because offersIndex keeps index of offer view
        			setResult(0, intent);
        			oAppTask.cancel(true);
        			finish(); 
        		}
          		return super.onKeyDown(keyCode, event);
        }
	}
    
    @Override
	protected void onResume() {
    	// onStart runs before onResume, so the value read from the extras is used once for
    	// tracking; a later restart sees 0.
    	prevActivityId = 0; // reset to setup in onStart() again
		super.onResume();
	}

    @Override
	protected void onStart() {
    	
		// Offer id data is only added when the previous activity was the search results. A link
		// arrives without extras, so its prevActivityId is 0 and oListing is not read before it is
		// found.
		Hashtable<String, String> trackData = new Hashtable<String, String>();
		
		trackData.put("pageName", "JobOfferDetail");

		if(prevActivityId == Static.ID_ACTIVITY_SEARCH_RESULTS) {
			trackData.put("events", "event14");
			trackData.put("eVar29", String.valueOf(oListing.getOfferId()));
		}
		
		trackEvent(trackData);
        // ViewAppeared is logged only while an IVW session is running, matching the
        // ViewDisappeared log in onStop.
        if(IvwManager.getIvwSessionStarted()){
            IOLSession.logEvent(IOLEventType.ViewAppeared, "search", null);
        }
		super.onStart();
	}
    
    public Offer getListing() {
    	return this.oListing;
    }

    // The map item hides for latitude 0. The share provider's view is created before doShare, so
    // the share intent can be set on it.
    public boolean onCreateOptionsMenu(Menu menu) {
 
        getSupportMenuInflater().inflate(R.menu.activity_showoffer, menu);

        MenuItem item = menu.findItem(R.id.menu_map);
        // The map item is shown for any latitude but 0, which means no location.
        item.setVisible(oListing != null && oListing.getLocation().getLatitude() != 0);

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        mShareActionProvider.onCreateActionView();
     
        // From a link the menu is built before the offer is found; the answer rebuilds it.
        if (oListing != null) {
            doShare(oListing);
        }
        
        return true;
    }

    public void setupShareType(String packageName) {
    	
    	// Two package names map to their own labels. Any other name, including null, counts as
    	// "Email".
    	if ( "com.twitter.android".equals(packageName) ) {
    		shareTargetType = "Twitter";
    	} else if ("com.facebook.katana".equals(packageName)) {
    		shareTargetType = "Facebook";
    	} else {
    		shareTargetType = "Email";
    	}
    	
    }
     
    // Call to update the share intent
    public void doShare(Offer offer){
    	
    	String shareEmailBodyString = String.format(getString(R.string.send_and_share_email_body), getResources().getString(R.string.SettingsAppName), oListing.getTwitterUrl());
    
      Intent shareIntent = new Intent(Intent.ACTION_SEND); 
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, oListing.getJobTitle());
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareEmailBodyString);
      
      setShareIntent(shareIntent);
    }
        
    // Method to give intent which we obtain after pressing share
    private void setShareIntent(Intent shareIntent) { 
        if (mShareActionProvider != null) { 
        	mShareActionProvider.setShareIntent(shareIntent);
        	mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
				
				@Override
				public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
					setupShareType(intent.getComponent().getPackageName());
					startActivityForResult(intent, Static.ID_DIALOG_REQUEST_SHARE);
					return true;
				}
			});
        }        
    }
    
	// Only a share that returns RESULT_OK is tracked, with the target type recorded when the
	// target was selected.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (Static.ID_DIALOG_REQUEST_SHARE == requestCode) {
			if ( RESULT_OK == resultCode ) {
				
				Hashtable<String, String> trackData = new Hashtable<String, String>();
				trackData.put("pageName", "SendAndShare");
				trackData.put("events", "event33");
				trackData.put("eVar48", shareTargetType);

				trackEvent(trackData);
				
			}
		}
	}    
	
	// Returns true for Apply, Map and unknown items handled by super; after Up with a result it
	// returns false.
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean setResultDone = true;
		
		int itemId = item.getItemId();
		
		if (itemId == R.id.menu_apply) {
			
			Intent intent = new Intent(this, ApplyNowActivity.class);
			
			// Opens the application screen for the current offer by its id.
			intent.putExtra("offer_id", oListing.getOfferId());
			startActivity(intent);
			
		} else if (itemId == R.id.menu_map) {
			// Example: lat 52.5, lng 13.4, title "Nurse (m/f)", company "Clinic". Dropping "(m/f)"
			// gives "Nurse  | Clinic", and Uri.encode turns the query into
			// "52.5%2C13.4(Nurse%20%20%7C%20Clinic)", followed by &z= and the zoom level.
			String uriBegin = "geo:" + oListing.getLocation().getLatitude() + ","
					+ oListing.getLocation().getLongitude();
			String query = oListing.getLocation().getLatitude() + ","
					+ oListing.getLocation().getLongitude() + "("
					+ oListing.getJobTitle().replaceAll("\\([^\\(]*?\\)","")+ " | "
					+ oListing.getCompanyName() + ")";
			String encodedQuery = Uri.encode(query);
			String uriString = uriBegin + "?q=" + encodedQuery + "&z=" + oListing.getZoomLevel();
			Uri uri = Uri.parse(uriString);
			
			Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW, uri);
			
			startActivity(intentMaps);
			
		} else if (itemId == android.R.id.home) {
			// Mirrors Back in onKeyDown, but without passing the key on.
			if (isFromExternalLocation) {
				goToHomeActivity();
			} else {
				Intent upIntent = new Intent();
				upIntent.putExtra("offersCollection", oOffersCollection);
				upIntent.putExtra("offerIndex", offersIndex+1);// increase index, because offersIndex keeps index of offer view
				setResult(0, upIntent);
				oAppTask.cancel(true);
				finish();
               setResultDone = false;
			}
		} else {
			setResultDone = super.onOptionsItemSelected(item);
		}
	
		return setResultDone;
	}
	
	// Both request builders tag their requests with this activity, which is what cancelAll
	// matches.
	@Override
	protected void onDestroy() {
      // Cancel outstanding requests
      if(null != mRequestQueue) {
          // Pending Volley requests tagged with this activity are dropped when it closes.
          mRequestQueue.cancelAll(this);
      }
      super.onDestroy();
	}

	@Override
	protected void onStop() {
		// ViewDisappeared is logged only while an IVW session is running.
		super.onStop();
		
      if(IvwManager.getIvwSessionStarted()){
          IOLSession.logEvent(IOLEventType.ViewDisappeared);
      }
      
	}
	

	
//Animation
	
	private Animation inFromRightAnimation() {
	    // Each slide moves the view by the full parent width over 300 ms, speeding up as it goes.
	    // In-from-right pairs with out-to-left for the next offer.
	    Animation inFromRight = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,   0.0f,
	            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    inFromRight.setDuration(300);
	    inFromRight.setInterpolator(new AccelerateInterpolator());
	    return inFromRight;
	}
	   
	private Animation outToLeftAnimation() {
	    Animation outtoLeft = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT,   0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
	            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    );
    outtoLeft.setDuration(300);
    outtoLeft.setInterpolator(new AccelerateInterpolator());
    return outtoLeft;
	}
	   
	// In-from-left pairs with out-to-right for the previous offer, mirroring the pair above.
	private Animation inFromLeftAnimation() {
	    Animation inFromLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    inFromLeft.setDuration(300);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
	   }
	   
	   private Animation outToRightAnimation() {
	    Animation outtoRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    outtoRight.setDuration(300);
	    outtoRight.setInterpolator(new AccelerateInterpolator());
	    return outtoRight;
	    }
	   
}
