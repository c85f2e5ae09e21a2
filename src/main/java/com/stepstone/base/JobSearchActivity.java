/*
 * Shows the job search form and starts the results screen with the search the user entered.
 * Categories and radius are chosen in separate list activities; their results come back through
 * onActivityResult and are stored in oCategoriesCollection, checkedStates and searchCriteria, and
 * the matching labels are updated. submitSearchForm copies the text fields into the same criteria
 * object and launches JobSearchResultsListActivity. The category collection and radius are saved
 * in onSaveInstanceState and restored at the end of onCreate. onResume re-enables the submit
 * button, reloads the banner page and logs the view.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.BannersWebViewClient;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Category;
import com.stepstone.base.data.CategoryCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.model.ImageLoader;
import com.stepstone.base.model.Log;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Needed because the banner web view turns JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class JobSearchActivity extends StepstoneLocationActivity {

	/**
	 * Created once in onCreate. The radius is written as soon as it is chosen or restored, but the
	 * other fields are only filled in submitSearchForm.
	 */
	private SearchCriteria searchCriteria;
	private EditText searchWhatEditText;
	private TextView searchRadiusDefaultTextView;
	private TextView searchCategoryOptionalTextView;
	private LinearLayout radiusLinearLayout;
	private LinearLayout categoryLinearLayout;
    private Button btnSubmitSearch;
	
	private WebView mWebViewSmallBanner;

	private String protocol;
	private URL smallVisibilityURL = null;

	/**
	 * The full category list with each entry's checked mode. It is sent to and received back from
	 * the category activity and kept in the saved state bundle.
	 */
	private CategoryCollection oCategoriesCollection;
	
	/**
	 * Ids of the checked categories. processCategorySelection only appends, so callers clear it
	 * first. Its list form, e.g. "[12, 40]", becomes the categories string of the search.
	 */
	private ArrayList<String> checkedStates = new ArrayList<String>();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_search);

		// The shared loader is created only when none exists yet; onResume clears its cache on
		// every return to this screen.
		if(ImageLoader.getSharedLoader() == null) {
			ImageLoader.initSharedLoader(this);
		}
        
        getSupportActionBar().setTitle(R.string.tb_mysearch);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);

    	// Hide actionbar on old devices and on devices with a hardware menu key
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ViewConfiguration.get(this).hasPermanentMenuKey())) {
			// The bar is hidden on API 10 and below, and on API 14 and up when a hardware menu key
			// exists; API 11 to 13 always keep it.
			getSupportActionBar().hide();
	    }

        // Instantiate the search criteria and the category collection
        searchCriteria = new SearchCriteria();
        oCategoriesCollection = new CategoryCollection();

		//Initialise the small webview banner
		mWebViewSmallBanner = (WebView) findViewById(R.id.webview_small_banner);
		// Color 0 is fully transparent, so the layout shows through the banner; onResume sets it
		// again after each load.
		mWebViewSmallBanner.setBackgroundColor(0);
		mWebViewSmallBanner.getSettings().setJavaScriptEnabled(true);
		mWebViewSmallBanner.setVerticalScrollBarEnabled(false);
		mWebViewSmallBanner.setHorizontalScrollBarEnabled(false);
		// With no cache, the banner page is fetched from the network on every resume.
		mWebViewSmallBanner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebViewSmallBanner.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebViewSmallBanner.setWebChromeClient(new WebChromeClient());
		mWebViewSmallBanner.setWebViewClient(new BannersWebViewClient());

        // Text field "Where"
        searchWhereEditText = (EditText) findViewById(R.id.searchWhere);
        // Done or Next on the keyboard in the Where field submits the form. Returning true
        // consumes every editor action, so the keyboard's default handling never runs.
        EditText.OnEditorActionListener submitFormListener = new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                	// See method JobSearchActivity#submitSearchForm
                	submitSearchForm();
                }
                return true;
            }
        };
        searchWhereEditText.setOnEditorActionListener(submitFormListener);

        // Text field "What"
        searchWhatEditText = (EditText) findViewById(R.id.searchWhat);

        // Text view "Optional"
        searchCategoryOptionalTextView = (TextView) findViewById(R.id.searchCategoryOptionalLabel);

        //Display the category selection page
    	categoryLinearLayout = (LinearLayout) findViewById(R.id.categoryContainer);
    	categoryLinearLayout.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(final View view) {
    	          // Create intent to launch the category selection and put the checked categories into it
    			Intent intent = new Intent(JobSearchActivity.this, SetJobCategoriesListActivity.class);
    			// The current collection is passed so the list can show the earlier checks.
    			intent.putExtra("checkedJobCategories", oCategoriesCollection);
                startActivityForResult(intent, Static.ID_ACTIVITY_SET_CATEGORIES);
    		}
    	});
		
        // Obtain geolocation button
        obtainLocationButton = (ImageButton) findViewById(R.id.btn_obtain_location);
        obtainLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                executeObtainLocation(false);
            }
        });
        

        //Display the radius selection page
    	radiusLinearLayout = (LinearLayout) findViewById(R.id.radiusContainer);
    	searchRadiusDefaultTextView = (TextView) findViewById(R.id.searchRadiusDefaultLabel);
        
        // Hide radius selection if configured
    	if (getResources().getBoolean(R.bool.SettingsLayoutSeachHideRadius) == true) {
    		// When the resource flag is set, the row is hidden and the radius keeps its current
    		// value: 0 unless it was restored.
    		radiusLinearLayout.setVisibility(View.GONE);
        }
        
        radiusLinearLayout.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(final View view) {
    	          // Create intent to launch the radius selection and put the current radius into it
    			Intent intent = new Intent(JobSearchActivity.this, SetRadiusListActivity.class);
    			// Sends 0 when no radius has been chosen.
    			intent.putExtra("checkedRadius", searchCriteria.getSearchRadius());
    			startActivityForResult(intent, Static.ID_ACTIVITY_SET_RADIUS);
    		}
    	});

        // Button to submit search
        btnSubmitSearch = (Button) findViewById(R.id.btn_search_submit);
        btnSubmitSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                submitSearchForm();
            }
        });

        // after orientation change: recreate radius and category labels
        if(savedInstanceState != null) {
            // Replaces the empty collection built above with the saved one.
            // processCategorySelection then rebuilds checkedStates and the label. A missing radius
            // defaults to 0, which shows the optional label.
            oCategoriesCollection = savedInstanceState.getParcelable("checkedJobCategories");
            processCategorySelection(oCategoriesCollection);
            updateRadiusLabelByValue(savedInstanceState.getInt("checkedRadius",0));
            searchCriteria.setSearchRadius(savedInstanceState.getInt("checkedRadius",0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Same keys as the intent extras, so both paths read the same names.
        savedInstanceState.putParcelable("checkedJobCategories", oCategoriesCollection);
        savedInstanceState.putInt("checkedRadius", searchCriteria.getSearchRadius());
    }

    @TargetApi(3)
	public void submitSearchForm() {
		// Only building the criteria is guarded. On an exception the message is logged and the
		// search still launches with whatever fields were set.
		try {
			searchCriteria.setSearchWhat(searchWhatEditText.getText().toString().trim());
			searchCriteria.setSearchWhere(searchWhereEditText.getText().toString().trim());
			searchCriteria.setSearchCategories(checkedStates.toString().trim());

			// Coordinates are reset to 0 on every submit, so only the typed Where text locates the
			// search.
			searchCriteria.setSearchWhereLongitude(0D);
			searchCriteria.setSearchWhereLatitude(0D);
			searchCriteria.setUserLanguage(sCountryLanguage);
	        // Reset paging
			searchCriteria.setOffset(0);
			searchCriteria.setResultsPerPage(Static.DEFAULT_NR_OF_OFFERS_RETRIVED);
        } catch (Exception ex) {
        	Log.e(ex.getMessage());
        }

	          // Hide the soft keyboard
	          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	          imm.hideSoftInputFromWindow(searchWhereEditText.getWindowToken(), 0);

	          // Prevent multiple submits of the form
	          btnSubmitSearch.setEnabled(false);

	          // Create intent to launch the resultsActivity and put the search criteria into it
	          Intent intent = new Intent(this, JobSearchResultsListActivity.class);
	          intent.putExtra("searchCriteria", searchCriteria);
	          intent.putExtra("checkedJobCategories", oCategoriesCollection);
	          // Launch the intent to perform the search
	          startActivity(intent);
    }

	/**
	 *
	 * @param oCategoriesCollection Checked job categories
	 */
	private void processCategorySelection(CategoryCollection oCategoriesCollection) {

		// Counts the checked categories. The name ends up as the last checked one in collection
		// order, and is only shown when the count is 1.
		Integer iResult = Integer.valueOf(0);
		String strCategoryNameResultSet = "";
		for (Category oCategory : oCategoriesCollection.getCategories()) {
			if(oCategory.getCategoryMode() == true) {
				checkedStates.add(oCategory.getCategoryId());
				iResult++;
				strCategoryNameResultSet = oCategory.getCategoryName();
			}
		}

		updateCategoryTextViewLabel(iResult, strCategoryNameResultSet);
	}

	/**
	 *
	 * @param numOfCategories Number of selected job categories
	 * @param strCategoryNameResultSet Name of the last selected job category
	 */
	private void updateCategoryTextViewLabel(int numOfCategories, String strCategoryNameResultSet) {
		final StringBuilder sb = new StringBuilder();
		// Example: 0 checked shows the optional label in the secondary style; 1 shows that
		// category's name; 3 uses the plural string with 3 as both the quantity and the format
		// argument.
		if(numOfCategories == 1) {
			sb.append(strCategoryNameResultSet);
			searchCategoryOptionalTextView.setTextAppearance(this, R.style.TextFont_Label_Dark);
		} else if(numOfCategories > 1) {
			sb.append(getResources().getQuantityString(R.plurals.form_jobsearch_category_optional_x_selected_label, numOfCategories, numOfCategories));
			searchCategoryOptionalTextView.setTextAppearance(this, R.style.TextFont_Label_Dark);
		} else {
			sb.append(getString(R.string.form_jobsearch_category_optional_label));
			searchCategoryOptionalTextView.setTextAppearance(this, R.style.TextFont_Label_Dark_Secondary);
		}

		searchCategoryOptionalTextView.setText(sb.toString());
	}

	/**
	 * Update radius textview with radius label
	 * @param iRadiusValue Radius value
	 */
	private void updateRadiusLabelByValue(int iRadiusValue) {
		// The label array is read at the index where the value sits in radius_listValues, so both
		// arrays must keep the same order.
		final String[] listRadiusNames = getResources().getStringArray(R.array.radius_listLables);
		final int iCurrentRadiusFromArray = findIndexForRadius(iRadiusValue);
		final String strRadius = listRadiusNames[iCurrentRadiusFromArray];

		updateRadiusLabel(iRadiusValue, strRadius);
	}

	/**
	 * Updates the radius label
	 * @param iRadius Radius value
	 * @param strRadius Radius label
	 */
	private void updateRadiusLabel(int iRadius, String strRadius) {
		// A radius of 0 means no radius is chosen, so the passed label is ignored.
		if(iRadius == 0) {
			searchRadiusDefaultTextView.setText(getResources().getText(R.string.form_jobsearch_radius_optional_label));
			searchRadiusDefaultTextView.setTextAppearance(this, R.style.TextFont_Label_Dark_Secondary);
		} else {
			searchRadiusDefaultTextView.setText(strRadius);
			searchRadiusDefaultTextView.setTextAppearance(this, R.style.TextFont_Label_Dark);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the categories and radius as they were.
		if(resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_SET_CATEGORIES) {
			// Cleared first because processCategorySelection appends to the list.
			checkedStates.clear();
    		// onActivityResult runs before onResume, so setting toResume to false keeps onResume
    		// from wiping the selection that just came back.
    		toResume = false;
			oCategoriesCollection = data.getExtras().getParcelable("checkedJobCategories");
			processCategorySelection(oCategoriesCollection);
        } else if(resultCode == RESULT_OK && requestCode == Static.ID_ACTIVITY_SET_RADIUS) {
        	// Radius has been chosen in the selection list activity
    		Integer nSelection = data.getExtras().getInt("checkedRadius");
			if (nSelection != null) {
    			searchCriteria.setSearchRadius(nSelection);

				updateRadiusLabelByValue(nSelection);
        	}
    		toResume = false;
			// Location setting for search (user input/geolocation)
        } else if(resultCode == RESULT_CANCELED && requestCode == Static.ID_ACTIVITY_ENABLE_LOCATION) {
        	// LOCATION_PROVIDERS_ALLOWED holds the enabled providers as text. A non-empty value
        	// means the user enabled at least one provider in settings, even though the settings
        	// screen returned cancelled, so the location lookup is retried.
        	String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(provider != null) {
				switch(provider.length()) {
	        		case 0:
	        			break;
	        		default:
	        			executeObtainLocation(false);
	        			break;
				}
        	}
        }
    }

    /**
     * Searches radius_listValues for the decimal string of the value; for example, a value of 25
     * matches the entry "25", and that entry's position is returned.
     */
    int findIndexForRadius(int iRadiusValue) {
		final String[] listRadiusValues = getResources().getStringArray(R.array.radius_listValues);
		final List<String> listRadius = Arrays.asList(listRadiusValues);
		return listRadius.indexOf(String.valueOf(iRadiusValue));
	}
    
	@Override
	protected void onResume() {
    	super.onResume();
       	if(ImageLoader.getSharedLoader() != null) {
       		ImageLoader.getSharedLoader().clearCache();
       	}
		
		// When toResume is set, the categories are reset: the collection and the ids are cleared
		// and the label shows the optional text again.
		if(toResume == true) {
			oCategoriesCollection.clear();
			checkedStates.clear();
			searchCategoryOptionalTextView.setText(getString(R.string.form_jobsearch_category_optional_label));
		}


		// Undoes the disabling done in submitSearchForm, so the form can be submitted again after
		// returning from the results.
		btnSubmitSearch.setEnabled(true);

		// https for authenticated users and guests alike, as the banner page runs script
		protocol = "https";

		try {
			// Builds an https URL on sServiceHost. The country language fills the %1$s slot of the
			// userLanguage query parameter, and the banner size is fixed to small.
			smallVisibilityURL = new URL(protocol, sServiceHost, String.format("/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=small", sCountryLanguage));
		} catch (MalformedURLException e) { }
        
		mWebViewSmallBanner.loadUrl(smallVisibilityURL.toString());
		mWebViewSmallBanner.setBackgroundColor(0);
		mWebViewSmallBanner.invalidate();

       	// Records the screen in the inherited tracking and as a ViewAppeared "search" event for
       	// the IOL session.
       	trackEvent("JobSearch");
		IOLSession.logEvent(IOLEventType.ViewAppeared, "search", null);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The "home" ViewAppeared event is logged only while the IVW session is started; onStop
		// logs the matching ViewDisappeared under the same check.
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "home", null);
		}
	}

	@Override
	protected void onStop() {
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}

		// The disappear event is logged before the superclass stops the activity.
		super.onStop();
	}


}
