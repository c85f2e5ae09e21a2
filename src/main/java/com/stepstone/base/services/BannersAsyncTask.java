/*
 * Gets banner data for the splash screen and shows the image it names in the splash activity's
 * WebView. doInBackground first uses the value the activity already stores (getSplashImage). It
 * fetches from the first URL only when that value is empty. onPostExecute takes the first
 * single-quoted img src from the text and saves it back through updateSplashImage. It then puts
 * the link into an HTML template from the assets and loads that into the view.
 */
package com.stepstone.base.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.stepstone.base.SplashActivity;
import com.stepstone.base.model.RestClient;
import com.stepstone.base.model.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class BannersAsyncTask extends AsyncTask<URL, Integer, String> {
	/**
	 * The same activity is used from the background step and from the UI callbacks.
	 */
	private SplashActivity initActivity = null;
	
    public BannersAsyncTask(SplashActivity context) {
    	initActivity = context;
	}
    
    @Override
    protected String doInBackground(URL... urlArray) {
    	int banerLinksCount = urlArray.length;
		String responseData = initActivity.getSplashImage();
    	    
		// Only urlArray[0] is fetched; any further URLs are ignored.
		if (responseData.length() <= 0){
			if (banerLinksCount > 0){
				URL urlBanner = urlArray [0];
				
		    	RestClient requestJson = new RestClient(urlBanner);
		    	requestJson. setTimeoutConnection (3000);
		    	requestJson. setTimeoutSocket (3200);
				
				try{
					requestJson.Execute(RestClient.RequestMethod.POST);		
					String response = requestJson.getResponse(); 
			
					// A non-200 status, or any exception swallowed below, leaves responseData
					// empty, so nothing is shown.
					if (requestJson.getResponseCode() == 200 ){
						responseData = response;
					}
				} catch (Exception e) {
				}
			}
			else{
				responseData = "";
			}
		}
    	
        return responseData;
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) { }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onPostExecute(String responseRemoteData) {   
    	// A blank result skips all WebView setup and leaves the view untouched.
    	if (responseRemoteData.trim().length() > 0){	
    		// Remote banner data presented  			
	    	initActivity.mWebView.getSettings().setJavaScriptEnabled(true);
	    	initActivity.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    	
	    	initActivity.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
	             
	    	initActivity.mWebView.setWebChromeClient(new WebChromeClient() { 	    	
	    		@Override
	    		public void onProgressChanged(WebView view, int progress) {
	    			// isOverlayerReady is set only once the page reports full progress.
	    			if (progress == 100) {
	    				initActivity.isOverlayerReady = true;
	    			}
	    		}
			});
	    	initActivity.mWebView.setWebViewClient(new WebViewClient() {
	    		@Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		}
	    		
	    		@Override
				@TargetApi(Build.VERSION_CODES.FROYO)
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    				// On any SSL error the load is cancelled rather than continued.
	    				handler.cancel();
	    	    }

				@Override
				public void onLoadResource(WebView view, String url) {
				}
	        });
	    	
	    	AssetManager assetManager = initActivity.getAssets();
	    	InputStream bannerTemplateStream = null;      	
	    	try {
				bannerTemplateStream = assetManager.open("www/splash_banner_template.html");
			} catch (IOException ioex) {
			}

	    	String bannerTemplate = Utils.readTextFile(bannerTemplateStream);
	    	
	    	if (bannerTemplate.length() > 0){
	    			
		    	String linkParsed = "";	    	
		    	
		    	// The non-greedy group stops at the first closing quote. For example, "<img src='
		    	// a.png '>" gives "a.png" after trim. Double-quoted src values do not match.
		    	Pattern pattern = Pattern.compile("img src='(.*?)'");           		
				Matcher matcher = pattern.matcher(responseRemoteData);
				if(matcher.find()){
					linkParsed = matcher.group(1).trim();
				}
					
		    	if (linkParsed.length()>0){
					// Save SPLASH Image Link
					initActivity.updateSplashImage(linkParsed);
		    		
			    	// Every "{url}" placeholder in the template is replaced with the extracted
			    	// link.
			    	bannerTemplate = bannerTemplate.replace("{url}", linkParsed);
							
					// Save SPLASH Image Link
					initActivity.updateSplashImage(linkParsed);
				
			    	// The filled template is loaded with no base URL. The view's back and forward
			    	// history is then cleared.
			    	initActivity.mWebView.loadDataWithBaseURL(null, bannerTemplate, "text/html", "UTF-8", null);
			    	initActivity.mWebView.clearHistory();
				}
			}
		}
    }
}
