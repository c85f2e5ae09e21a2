/*
 * Shows a web page whose URL and action-bar title come from the launching intent's extras. If
 * there is a URL, displayResults sets up a WebView with a client that keeps all navigation inside
 * the view and toggles the progress indicator. Without a URL, or on a connect or timeout error, it
 * shows an error dialog whose OK button closes the activity. onStart and onStop log IVW view
 * events when a session is active.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.stepstone.base.ivw.IvwManager;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Activity displaying an external page in a WebView
 */
@SuppressLint("NewApi")
public class ExternalPageActivity extends StepstoneActivity {
	/**
	 * Empty until onCreate runs. getString returns null if the "pageURL" key is absent, and
	 * displayResults handles that case.
	 */
	private String pageURL = "" ;
	private String pageTitle ="";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.view_external_page);
		
		// Retrieve extras data object
		if (extras != null) {
			pageURL = extras.getString("pageURL");
			pageTitle = extras.getString("pageTitle");
		}

		// custom action bar title and back button
		getSupportActionBar().setTitle(pageTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Get and display data
		String status = "";
		String html = "";

		// status and html are not used by displayResults.
		displayResults(pageURL, html, status);
	}
	
	 /**
	   * Load the page or show an error dialog if there is no URL
	   * 
	   * @param permaLink
	   * @param html
	   * @param status
	   */
	  @SuppressLint("SetJavaScriptEnabled")
	private void displayResults(String permaLink, String html, String status)  {
		 // A null or empty URL takes the error-dialog path instead of loading anything.
		 if (permaLink != null && permaLink.length() > 0) {
			    WebView wv = (WebView) findViewById(R.id.externalWebView);
			    // Uses a cached copy when one exists, even if it is stale, and only otherwise
			    // fetches from the network.
			    wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			    wv.getSettings().setJavaScriptEnabled(true);
			    wv.setWebChromeClient(new WebChromeClient());
			    // Overrides both page callbacks to toggle the progress indicator, then calls
			    // super. The superclass onPageFinished also clears the cache.
			    wv.setWebViewClient(new StepStoneWebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						setSupportProgressBarIndeterminateVisibility(false);
						super.onPageFinished(view, url);
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						setSupportProgressBarIndeterminateVisibility(true);
						super.onPageStarted(view, url, favicon);
					}			        
			    });
			    wv.loadUrl(permaLink);
		 } else {
			 setSupportProgressBarIndeterminateVisibility(false);
			defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
			defaultAlertDialog.setMessage(getText(R.string.alert_dialog_error_message_request));
			// Closing the dialog ends the activity, since there is nothing to display.
			defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			defaultAlertDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Inner class so it can reach the activity's progress indicator, defaultAlertDialog and
	 * finish.
	 */
	private class StepStoneWebViewClient extends WebViewClient {
		/**
		 * These values equal WebViewClient's ERROR_CONNECT and ERROR_TIMEOUT platform codes.
		 */
		private static final int ERROR_CONNECT = -6;
		private static final int ERROR_TIMEOUT = -8;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same view; returning true tells the WebView the load
			// has been handled.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  {
			// Only connect and timeout failures show the dialog; every other error code is ignored
			// and leaves the page as is.
			switch(errorCode) {
			  case ERROR_CONNECT:
			  case ERROR_TIMEOUT:
					setSupportProgressBarIndeterminateVisibility(false);
					defaultAlertDialog.setTitle(getText(R.string.alert_dialog_error_title));
					defaultAlertDialog.setMessage(getText(R.string.alert_dialog_error_message_request));
					defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					defaultAlertDialog.show();
			}

		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
            // Passing true also deletes the cache's disk files, so it runs after every finished
            // page.
            view.clearCache(true);
            setSupportProgressBarIndeterminateVisibility(false);
        }
	}
	
	/**
	 * Log view appeared
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// View appeared
		if (IvwManager.getIvwSessionStarted()) {
			// Paired with the ViewDisappeared event in onStop, with the same session check.
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
		}
	}
	
	/**
	 * Log view disappeared
	 */
	@Override
	protected void onStop() {
		// View disappeared
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}
		super.onStop();
	}
}
