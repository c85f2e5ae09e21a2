/*
 * Shows a full-screen portrait splash with an optional web banner and the app version, then moves
 * on to InitActivity. onCreate posts _exitRunnable on _exitHandler after _splashTime. When it
 * fires, exitSplash either re-posts it for Static.SPLASH_BANNER_TIME (if isOverlayerReady is set,
 * clearing the flag) or finishes, cancels the banner task and starts InitActivity. A touch-down
 * cuts this short by hiding the banner, cancelling the task and the pending post, and calling
 * exitSplash at once. getSplashImage and updateSplashImage keep one image source per country and
 * language in shared preferences, valid only on the day it was saved.
 */
package com.stepstone.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.stepstone.base.Static.Static;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.services.BannersAsyncTask;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(3)
public class SplashActivity extends StepstoneActivity {
	
	/* Static values */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	
	/* General */
	protected Runnable _exitRunnable = null;
	protected Handler _exitHandler = null;
	/**
	 * Read once, when onCreate posts the exit runnable; changing it afterwards does not move the
	 * pending post.
	 */
	public int _splashTime = Static.SPLASH_TIME; //millisekunden
	public WebView mWebView = null;
	private String protocol;
	/**
	 * When true at the moment the exit runnable fires, the splash is extended once by
	 * SPLASH_BANNER_TIME; exitSplash then resets it, and nothing in this class sets it true.
	 */
	public boolean isOverlayerReady;
	private TextView tvVersionName;
	
	/* Asynctask */
	private AsyncTask<URL, Integer, String> getBannersTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With both off, the base class disables menu group 0 and onSearchRequested starts no job
		// search while the splash is up.
		super.setContextMenuEnabled(false);
		super.setCustomSearchEnabled(false);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.splash);
		// Must follow setContentView, because it looks up the web view, and super.onCreate, which
		// sets sServiceHost and sCountryLanguage.
		displaySplashAd();
		displayAppVersionText();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/* die nächste Aktivität */
		_exitRunnable = new Runnable() {
			public void run() {
				exitSplash();
			}
		};
		_exitHandler = new Handler();
		// First exit check; every later step goes through exitSplash.
		_exitHandler.postDelayed(_exitRunnable, _splashTime);
	}
	
	/**
	 * Re-posts the same runnable and reveals the banner; mWebView must already be set by
	 * displaySplashAd.
	 */
	public void resheduleNextEvent(int timeOut) {
		_exitHandler.postDelayed(_exitRunnable, timeOut);
		mWebView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns an img src fragment only if both stored values are non-empty and the stored date
	 * equals today's yyyy-MM-dd string; a source saved on any earlier day yields an empty string.
	 */
	public String getSplashImage() {
		String sImage, sLastImageDate;
		
		// get last saved image
		sImage = preferences.getString("splashImageSrc_"+sSiteCountry + sCountryLanguage, "").trim();
		// The date key, like the source key, holds the country and the language.
		sLastImageDate = preferences.getString("splashImageDate_"+sSiteCountry + sCountryLanguage, "").trim();
		
		// get current date
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		Date currentDate = new Date();
		
		// if date matches, return image, else empty string
		if (sImage.length() > 0 && sLastImageDate.length() > 0 && dateFormat.format(currentDate).compareTo(sLastImageDate) == 0)
			return "img src='" + preferences.getString("splashImageSrc_"+sSiteCountry + sCountryLanguage, "").trim()+"'"; 
		else
			return "";
	}
	
	/**
	 * Writes the source and today's date under the same keys getSplashImage reads, so the image is
	 * served for the rest of that day; commit writes synchronously.
	 */
	public void updateSplashImage(String sFoundSrc){
		// get current date
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		Date currentDate = new Date();
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        // update preferences
        editor.putString("splashImageSrc_"+sSiteCountry + sCountryLanguage, sFoundSrc);
        editor.putString("splashImageDate_"+sSiteCountry + sCountryLanguage, dateFormat.format(currentDate));
        editor.commit();
	}
	
	private void displayAppVersionText(){
		if (getResources().getBoolean(R.bool.SettingsSplashShowAppVersion)){
			tvVersionName = (TextView) findViewById(R.id.versionName);	
			String sVersionName = "";
			try {
				PackageInfo pInfo = getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				sVersionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				
			}
			
			// An empty name, including the NameNotFoundException case, leaves the text view as the
			// layout set it.
			if (sVersionName.length() > 0){
				tvVersionName.setText(getText(R.string.app_version_label)+" "+sVersionName);
			}
		}
	}
	
	private void displaySplashAd(){
		mWebView = (WebView) findViewById(R.id.webview_splash);
		isOverlayerReady = false;
		
		// Logged-in candidates and everyone else get https, as the banner runs script.
		protocol = "https";
		
		/* getting webadress of the banners service and start task */
		try {
			// For language "en" the query becomes userLanguage=en&bannerSize=large; a malformed
			// URL or no connection skips the banner and leaves getBannersTask null.
			URL bannersUrl = new URL(protocol, sServiceHost, String.format("/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=large", sCountryLanguage));
			if (checkInternetConnection()) {
				getBannersTask = new BannersAsyncTask(this).execute(new URL[] {bannersUrl});
			}
		} catch (MalformedURLException e) {

		}
	} 

	private void exitSplash(){
		if (isOverlayerReady) {
			resheduleNextEvent(Static.SPLASH_BANNER_TIME);
			isOverlayerReady = false;
		} else {
			// The task is cancelled only after finish, so a late banner result cannot keep the
			// splash alive.
			finish();
			if (getBannersTask != null) getBannersTask.cancel(true);
			Intent intent = new Intent(this, InitActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN acts, but returning true consumes every touch event; removing the post
		// first stops the timer from running exitSplash a second time.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mWebView.setVisibility(WebView.GONE);
			if (getBannersTask != null) getBannersTask.cancel(true);
			_exitHandler.removeCallbacks(_exitRunnable);
			exitSplash();
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// super.onStart has already set up the IVW session, so this check sees its current state.
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
		}
	}

	@Override
	protected void onDestroy() {
		// A splash left before its time goes on to no further screen.
		_exitHandler.removeCallbacks(_exitRunnable);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Logged before super.onStop sends the logged events and stops the session.
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}
		super.onStop();
	}
}
