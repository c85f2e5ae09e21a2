/*
 * Runs one of two background jobs, chosen by Payload.taskType: waiting for a device location fix,
 * or asking the job service whether a saved favourite offer is still online. The caller passes its
 * activity and other inputs by position in Payload.data. doInBackground writes result, code,
 * messages or exception back into that same Payload and returns it. onPostExecute then reads it on
 * the UI thread and updates the activity. A null result is the failure signal throughout: it
 * selects the error handling for either task.
 */
package com.stepstone.base.services;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.stepstone.base.FavoritesActivity;
import com.stepstone.base.R;
import com.stepstone.base.Static.Static;
import com.stepstone.base.StepstoneLocationActivity;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Offer;
import com.stepstone.base.model.AppException;
import com.stepstone.base.model.RestClient;
import com.stepstone.base.model.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class AppTask extends AsyncTask<AppTask.Payload, Object, AppTask.Payload> { 
	/**
	 * Carries one task's inputs and outputs across the thread switch. The location task expects
	 * data to be {activity, Boolean initial-setup flag}. The offer check expects {activity,
	 * Integer offer id, Integer list position, Candidate or null}. code stays 0 unless the service
	 * returns a recognised code.
	 */
	public static class Payload {
        public int taskType;
        public Object result;
        public Object[] data;
        public Exception exception;
        public int code;
        public Bundle messages;
      
        public Payload (int type, Object[] data) {
            this.taskType = type;
            this.data = data;
        }
    }
    @Override
	protected void onPreExecute() { }
    
    @Override
	public void onPostExecute(Payload payload) {
    	switch (payload.taskType) {
    		case Static.TASK_GET_LOCATION: {
		    	
    			// data[1] tells whether this runs during initial setup, which changes how a
    			// missing country is reported.
    			StepstoneLocationActivity app = (StepstoneLocationActivity) payload.data[0];
		    	Boolean isInitSetup = (Boolean) payload.data[1];
		    	if (app.defaultProgressDialog.isShowing()){
		    		app.defaultProgressDialog.dismiss();
		    	}
		    	// A non-null result means doInBackground saw a location before its timeout;
		    	// otherwise it is reported as a failure below.
		    	if (null != payload.result){
		    		String addressArea = "",
		    			   addressCountry = "";
		    		Geocoder myLocation = new Geocoder(app.getApplicationContext(), Locale.getDefault());

			    	 try { 
			    		 double latPoint = app.myLocationData.getLatitude();
			    		 double lngPoint = app.myLocationData.getLongitude();
		    			 
			    		// Reverse-geocodes the activity's current fix to at most one address; area
			    		// and country stay empty when none is found.
			    		List<Address> addr = myLocation.getFromLocation(latPoint, lngPoint, 1);
			    		if(addr.size() >= 1) {
			    			 Address ad = addr.get(0);
			    			 
			    			 addressArea = ad.getLocality();
			    			 addressCountry = ad.getCountryCode().trim(); 
			    		}
			    	 } 
			    	 catch (Exception e){
			    		// In the initial setup the empty country below reports the failure.
			    		if (!isInitSetup) {
			    			app.handleRetriveLocationFailed(isInitSetup);
			    		}
			    	 }
	    			
		    		 // The area is written even when empty, so a failed lookup clears the field.
		    		 if (app.searchWhereEditText != null){
		    			 app.searchWhereEditText.setText(addressArea);
		    		 }
		    		 
			    	 if (isInitSetup){
			    		 if (app.userWorkLocationTextView != null){
			    			   app.userWorkLocationTextView.setText(addressArea);
			    		 }
			    		 
			    		// An empty country, whether from no address or a geocoder exception,
			    		// reports failure during initial setup. Otherwise the lowercase code, e.g.
			    		// "DE" becomes "de", sets the country label.
			    		if (addressCountry.length() ==0){
			    			app.handleRetriveLocationFailed(isInitSetup);
			    		}
			    		else {
			    			app.setCountryLabel(addressCountry.toLowerCase(Locale.getDefault()));
			    		}
			    	 }
		    	}
		    	else{
		    		app.handleRetriveLocationFailed(isInitSetup);
		    	 }
		    	 
		        // Hides the indeterminate progress indicator on every location outcome, success or
		        // failure.
		        app.setSupportProgressBarIndeterminateVisibility(false);
    			break;
    		}
    		case Static.TASK_CHECK_OFFER_ONLINE:{
    			final FavoritesActivity appFavoritesActivity = (FavoritesActivity) payload.data[0];
		    	// data[2] is the row in the favourites list, used to open or delete that
		    	// favourite.
		    	int favoriteItemPosition = (Integer) payload.data[2];
		    			    	
		    	if (payload.result != null){
		    		// A live job opens the offer; offline and not-existing both offer deletion
		    		// with the same flag. Any other code, including the 0 left after a non-200
		    		// HTTP status, only dismisses the progress dialog.
		    		if (payload.code == Static.RESPONCE_JOB){
		    			appFavoritesActivity.openOffer(favoriteItemPosition);
		    		}
		    		else{
		    			if (payload.code == Static.RESPONCE_JOB_OFFLINE){	    				 
		    					appFavoritesActivity.showDeleteDialog(favoriteItemPosition, true);
		    			}
		    			else if (payload.code  == Static.RESPONCE_DOESNT_EXIST){
		    				appFavoritesActivity.showDeleteDialog(favoriteItemPosition, true);
		    			}
		    		}
    				
    				if (appFavoritesActivity.defaultProgressDialog.isShowing()){
    					appFavoritesActivity.defaultProgressDialog.dismiss();
    				}	    		 
    		} 
		    	else {		    	 	
		    		// errCode equals "connection problem" only when doInBackground met an
		    		// UnknownHostException; every other message gets the generic error text.
		    		String errCode = "";
		    		
		    		if (payload.exception != null){
		    			errCode = payload.exception.getMessage();
		    		}
	    			if (appFavoritesActivity.defaultProgressDialog.isShowing()){
	    				appFavoritesActivity.defaultProgressDialog.dismiss();
	    			}
		    		
		    		appFavoritesActivity.defaultAlertDialog.setTitle(appFavoritesActivity.getText(R.string.alert_dialog_error_title));
		
					if ("connection problem".equals(errCode)){			
						appFavoritesActivity.defaultAlertDialog.setMessage(appFavoritesActivity.getText(R.string.alert_dialog_error_message_no_connection));	  
					}
					else{
						appFavoritesActivity.defaultAlertDialog.setMessage(appFavoritesActivity.getText(R.string.alert_dialog_error_message_other));	  
					} 
					
					final DialogInterface.OnClickListener  okBtnOnClickListener = new DialogInterface.OnClickListener() {
					    public void onClick(final DialogInterface dialog, final int which) {}
					};  			
					
					appFavoritesActivity.defaultAlertDialog.setButton(
							DialogInterface.BUTTON_POSITIVE, 
							appFavoritesActivity.getText(R.string.alert_dialog_ok_button), 
							okBtnOnClickListener
					);
					
					appFavoritesActivity.defaultAlertDialog.show();
		    	}
		    	break; 
    		}   		
		}
    }
     
    @Override
	protected void onCancelled () { }
           
    @Override
	public void onProgressUpdate(Object... value) {
    	int type = (Integer) value [0];
    	
        switch (type) {
    	} 
    }
    
    @Override
	public Payload doInBackground(Payload... data) {      
    	// Only the first payload is processed; it is filled in and returned as the result.
    	Payload response = data[0];
    	
        try {
        	switch (response.taskType){
        		case Static.TASK_GET_LOCATION :{
        			StepstoneLocationActivity app = (StepstoneLocationActivity) response.data [0];
        			/// wait for location
        			Long locationRequestTime = Calendar.getInstance().getTimeInMillis();
            		long requestTimeDelta = 0 ;
        			
            		while (!app.hasLocation  && requestTimeDelta < 9000L){
            			try {
							Thread.sleep(500L);
            			} catch (InterruptedException e) {
							e.printStackTrace();
            			}
        	            
    	            	requestTimeDelta = Calendar.getInstance().getTimeInMillis() - locationRequestTime;
        	            
        	            //timeout ?
        	            if (!app.hasLocation && requestTimeDelta >= 9000L){
        	            	throw new AppException("timeout") ;
        	            }
            		}
            		
            		// Any non-null value marks success; onPostExecute reads the coordinates from
            		// the activity, not from here.
            		response.result = 0;
            		
            		break;
        		}
        		case Static.TASK_CHECK_OFFER_ONLINE :{
        			final FavoritesActivity appFavorites = (FavoritesActivity) response.data [0];
        	    	
        	    	int iOfferID = (Integer) response.data [1];
               		Offer listing  = new Offer();     		

               		// Switches to https when a candidate with a positive id is passed in data[3].
               		String  protocol = "http";
       	    	
               		Candidate oCandidate = (Candidate)response.data[3];
       				if (oCandidate != null && oCandidate.candidate_id > 0){
       					protocol +=  "s";
       				}
       	    	
       	    	try
       	        {
       				URL url = new URL(protocol, appFavorites.sServiceHost, "/services/mobile/Job.cfc");
       	    			
       				// JOB
       	        	RestClient requestJob=new RestClient(url);

       				requestJob.AddParam("method", "_getJob");
       				requestJob.AddParam("JobId", Integer.toString(iOfferID));
       				requestJob.AddParam("userLanguage", appFavorites.sCountryLanguage);
       				requestJob.AddParam("version", appFavorites.getResources().getString(R.string.SettingsWebServiceVersion));
       	        			
       				requestJob.Execute(RestClient.RequestMethod.POST);
       	        			
       				String xmlResponse = requestJob.getResponse().trim();

       				// Only HTTP 200 is parsed. Any other status leaves code at 0 but still returns
       				// a non-null result.
       				if (requestJob.getResponseCode() == 200 ){
       					try {
       						// read xml
       						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
       						InputStream is = new ByteArrayInputStream(xmlResponse.getBytes("UTF-8"));
       						Document doc = dbFactory.newDocumentBuilder().parse(is);
       	        		
       						doc.getDocumentElement().normalize();
       	    			
       						response.messages = Utils.parseMessage(doc.getElementsByTagName("messages"));  	
       	        		
       						// Reads the text of the first <code> element as an int. A missing
       						// element or a non-numeric value throws, which the general catch below
       						// turns into a failure.
       						int code = Integer.parseInt(doc.getElementsByTagName("code").item(0).getFirstChild().getNodeValue());  
       						@SuppressWarnings("unused")
       						String codeDescription = doc.getElementsByTagName("codeDescription").item(0).getFirstChild().getNodeValue();

       						// Only the three known codes are copied; any other value leaves code
       						// at 0.
       						if (code == Static.RESPONCE_JOB){
       							response.code = Static.RESPONCE_JOB; 
       						}	
       						else if (code == Static.RESPONCE_JOB_OFFLINE){		    				
	       						response.code = Static.RESPONCE_JOB_OFFLINE; 
	
       						}
       						else if (code == Static.RESPONCE_DOESNT_EXIST){		    							    				    			
	       						response.code = Static.RESPONCE_DOESNT_EXIST; 
	
       						}
       					} catch (IOException | ParserConfigurationException | SAXException e) {
       						// an unreadable response is reported as a failure
       						throw new AppException("unreadable response");
       					}
       				}
       	        	    		
       	        }
       	        catch (UnknownHostException uhe){
       				// Thrown from a catch clause, so the sibling catch below does not re-wrap it.
       				// The exact message therefore reaches onPostExecute, which matches on it.
       				throw new AppException("connection problem");
       	        }
       			catch (Exception e) {
       				e.printStackTrace();
       				throw new AppException(e.toString());
       			 }

            	// The new, empty Offer only serves as a non-null success marker.
            	response.result = listing;
       	  } 
        	}
        }
        catch (AppException e) {
    		// A null result sends onPostExecute into its error-dialog branch.
    		response.exception = e;
    		response.result = null;
        }
        
        return response;
    }	
}
