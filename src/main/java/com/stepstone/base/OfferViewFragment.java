/*
 * Shows one job offer: a header filled from the Offer passed in the arguments under "offerData",
 * and the offer's HTML body fetched from the listing API into a WebView built in code. onCreate
 * reads the offer; onCreateView builds the hidden WebView, starts fetchListing and fills the
 * header. On success the short URL and coordinates are copied into the offer, the host is told
 * through OnOfferViewLoadedListener, and the HTML is loaded and faded in once it finishes.
 * onAttach requires the host to implement that interface, and onDetach removes and destroys the
 * WebView and cancels the request.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Offer;
import com.stepstone.base.model.Log;
import com.stepstone.base.toolbox.StepstoneJsonObjectRequest;
import com.stepstone.base.toolbox.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferViewFragment extends SherlockFragment {

    /**
     * Set in onAttach from the host activity and called once per successful listing response.
     */
    OnOfferViewLoadedListener mCallback;
    private FrameLayout mView = null;
    private WebView mWebview = null;
    private ProgressBar mPbar = null;
    private Offer mOffer = null;

    private RequestQueue mRequestQueue = null;
    /**
     * Kept in a field so onDetach can cancel the request.
     */
    JsonObjectRequest myReq = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcelable Offer under "offerData", as
        // OfferViewPagerAdapter.getItem puts it there.
        mOffer = getArguments().getParcelable("offerData");
        Log.d("Fragment for offer: " + mOffer.getOfferId());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // use generated layout
        View v = inflater.inflate(R.layout.show_offer_fragment_layout, container, false);

        // Prepare WebView loading offers
        mPbar = (ProgressBar) v.findViewById(R.id.web_view_progress);
        // The progress bar shows from the start while the WebView stays GONE until onPageFinished
        // fades it in.
        mPbar.setVisibility(View.VISIBLE);
        mView = (FrameLayout) v.findViewById(R.id.web_view);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        // Created in code with the activity as context rather than inflated, so onDetach can
        // detach and destroy it on its own.
        mWebview = new WebView(getActivity());
        mWebview.setVisibility(View.GONE);
        mWebview.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        mWebview.setWebViewClient(new OfferWebClient());
        mWebview.setWebChromeClient(new MyWebChromeClient());
        mWebview.getSettings().setUseWideViewPort(true);

        mWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        // setDisplayZoomControls exists only from Honeycomb on, so it is guarded; pinch zoom stays
        // on while the on-screen zoom buttons are hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebview.getSettings().setDisplayZoomControls(false);
        }

        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The initial scale is 25 percent; the layout algorithm set next replaces the
        // SINGLE_COLUMN value just set, leaving NORMAL.
        mWebview.setInitialScale(25);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mView.addView(mWebview);
        mView.refreshDrawableState();
        // The request runs before the header is filled; the header needs only the offer data
        // already present from the arguments.
        fetchListing();
        updateOfferHeaderView(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming that activity.
            mCallback = (OnOfferViewLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOfferViewLoadedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is taken out of its parent and cleared before destroy is called on it.
        mView.removeView(mWebview);
        mWebview.removeAllViews();
        mWebview.destroy();
        myReq.cancel();
    }

    /**
     * Fills the four header text views from the offer; v must be the view inflated from this
     * fragment's layout.
     */
    public void updateOfferHeaderView (View v) {
    	TextView mTitleTextVeiw = (TextView) v.findViewById(R.id.offerHeaderTitle);
    	mTitleTextVeiw.setText (mOffer.getJobTitle());

    	TextView mCompanyNameTextVeiw = (TextView) v.findViewById(R.id.offerHeaderCompanyName);
    	mCompanyNameTextVeiw.setText (mOffer.getCompanyName());

    	TextView mLocationTextVeiw = (TextView) v.findViewById(R.id.offerHeaderLocation);
    	mLocationTextVeiw.setText (mOffer.getCity());

    	TextView mDateTextVeiw = (TextView) v.findViewById(R.id.offerHeaderDate);
    	mDateTextVeiw.setText (mOffer.getDate());
    }

    /* Call API and get HTML with offer */
    public void fetchListing() {
        mRequestQueue = StepstoneVolley.getRequestQueue();

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// The fragment reads the preferences itself: language defaults to "en" and country to the
    	// SettingsDefaultCountry resource, and the host comes from formatting SettingsBaseUrl with
    	// the environment and the country.
    	String sCountryLanguage = prefs.getString("languagePref","en");
    	String sSiteCountry = prefs.getString("countryPref", getResources().getString(R.string.SettingsDefaultCountry));

    	String sServiceHost = String.format(getResources().getString(R.string.SettingsBaseUrl), getResources().getString(R.string.SettingsEnvirnoment), sSiteCountry);

        Uri.Builder url = StepstoneJsonObjectRequest.getBaseUri(sServiceHost, getResources().getString(R.string.SettingsEnvirnoment), sCountryLanguage);
        url.appendEncodedPath("m/api/listing/show");
        // The offer id is sent as decimal text, so offer 4711 adds id=4711 to the query.
        url.appendQueryParameter("id", Integer.toString( mOffer.getOfferId() ));

        myReq = new StepstoneJsonObjectRequest(
                Request.Method.GET,
                url.build().toString(),
                null,
                listingRequestSuccessListener(),
                listingRequestErrorListener());

        mRequestQueue.add(myReq);
    }

    /* Listing request's onSuccess handler */
    private Response.Listener<JSONObject> listingRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must carry data.content and data.shortURL; if either is missing
                    // a JSONException is raised, the response is logged, the bar hidden and a
                    // toast shown.
                    JSONObject data = response.getJSONObject("data");
                    String offerHTMLContent = data.getString("content");
                    mOffer.setTwitterUrl(data.getString("shortURL"));

                    // The empty provider name is only a placeholder; the Location serves to carry
                    // the coordinates.
                    Location listingLocationData = new Location("");
                    // An empty or non-numeric coordinate counts as 0, no location.
                    listingLocationData.setLatitude( data.optDouble("latitude", 0) );
                    listingLocationData.setLongitude( data.optDouble("longitude", 0) );
                    mOffer.setLocation(listingLocationData);

                    // The host is told before the HTML loads, so it has the short URL and location
                    // while the page still renders.
                    mCallback.onOfferLoaded(mOffer);

                    // With a null encoding loadData treats the data as URL-encoded, so Uri.encode
                    // percent-encodes the HTML to keep characters such as '#' and '%' from being
                    // misread.
                    mWebview.loadData(Uri.encode(offerHTMLContent), "text/html; charset=UTF-8", null);
                    mWebview.clearHistory();
                }
                catch (JSONException e) {
                    Log.e("m/api/listing/show: " + response);
                    mPbar.setVisibility(View.GONE);
                    ((StepstoneFragmentActivity) getActivity()).showToast(getString(R.string.error_generic_error));
                }
            }
        };
    }

    /* Listing request's onError handler */
    private Response.ErrorListener listingRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The bar is hidden so the spinner does not keep running over an empty page.
                mPbar.setVisibility(View.GONE);
                ((StepstoneFragmentActivity) getActivity()).showToast(VolleyErrorHelper.getMessage(error, getActivity()));
            }
        };
    }

    // Container Activity must implement this interface
    public interface OnOfferViewLoadedListener {
        public void onOfferLoaded(Offer thatOffer);
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress below 100 shows the bar again if it was hidden, for example when a link
            // inside the offer starts a new load, and reaching 100 hides it.
            if(progress < 100 && mPbar.getVisibility() == ProgressBar.GONE){
                mPbar.setVisibility(ProgressBar.VISIBLE);
            }
            mPbar.setProgress(progress);
            if(progress == 100) {
                mPbar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    private class OfferWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load followed links itself instead of passing them
            // to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fades the page from fully transparent to opaque over 500 ms while making it visible.
            Animation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setDuration(500);
            view.startAnimation(fade);
            view.setVisibility(View.VISIBLE);
        }
    }
}
