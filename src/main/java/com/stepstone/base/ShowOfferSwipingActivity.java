/*
 * Pages through a collection of job offers with a ViewPager, starting at the passed index, and
 * keeps offersIndex and currentOffer equal to the selected page. The options menu is rebuilt
 * whenever the page changes or the fragment for the current offer reports it has loaded. It shows
 * map, share and favourite state for that offer, with the favourite flag read from the local
 * database. Home and Back return the collection and a position to the caller under
 * RESULT_CANCELED, and offer views, favourite additions and completed shares are sent to tracking.
 */
package com.stepstone.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.stepstone.base.Static.Static;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.listeners.SimpleGestureFilter;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Hashtable;

public class ShowOfferSwipingActivity extends StepstoneFragmentActivity implements SimpleGestureFilter.SimpleGestureListener, ViewPager.OnPageChangeListener, OfferViewFragment.OnOfferViewLoadedListener {

	/**
	 * Position of the shown page; onPageSelected keeps it in step with the pager, and onCreate
	 * needs it to be a valid index into the collection.
	 */
	public int	 offersIndex;

	public ViewPager pager;

	private ShareActionProvider mShareActionProvider;
	
	public OfferCollection oOffersCollection;
	private OfferViewPagerAdapter pagerAdapter;
	
	/**
	 * The offer every menu action works on; replaced on each page change before the menu is
	 * rebuilt.
	 */
	private Offer currentOffer = null;

	private boolean isFromExternalLocation = false;

	/**
	 * Label of the last share target picked, read when the share activity returns; defaults to
	 * Email.
	 */
	private String shareTargetType = "Email";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_offer_swiping);

		getSupportActionBar().setTitle(R.string.tb_offer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		prevActivityId = extras.getInt("prevActivityId", 0);
		final OfferCollection oOffersCollection = extras.getParcelable("offersCollection");
		offersIndex = extras.getInt("offersIndex", 0);
				
		// Without the extra an empty collection is used in its place.
		if (oOffersCollection == null) { // if not provided by intent-extras		
			this.oOffersCollection = new OfferCollection();
		} else {
			this.oOffersCollection = oOffersCollection;
		}
		
		this.currentOffer = this.oOffersCollection.getOffers().get(offersIndex);
		
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);

		final FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new OfferViewPagerAdapter(fm, getApplicationContext(), this.oOffersCollection);
		// The adapter gets both the overall result count and the number of offers already in the
		// collection, plus the starting position.
		pagerAdapter.setTotalCount(this.oOffersCollection.getResultsCount());
		pagerAdapter.setCount(this.oOffersCollection.getOffers().size());
		pagerAdapter.setCurrentPosition(this.offersIndex);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(this.offersIndex);
		// ViewPager keeps up to four pages on each side of the current one alive, so neighbouring
		// fragments load ahead and report in through onOfferLoaded.
		pager.setOffscreenPageLimit(4);
		pager.setOnPageChangeListener(this);
	}

	@Override
	protected void onStart() {
		// Tracking runs before super.onStart and reads currentOffer, which onCreate has already
		// set.
		this.trackSiteCatalystOfferDisplay();

		// InfoOnline
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "search", null);
		}

		super.onStart();
	}

	@Override
	public void onSwipe(final int direction) {
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {		
		// currentOffer and the adapter position are updated first so the rebuilt menu and the
		// tracking call both use the new offer.
		this.offersIndex = position;
		this.currentOffer = this.oOffersCollection.getOffers().get(offersIndex);
		
		this.pagerAdapter.setCurrentPosition(this.offersIndex);
		
		invalidateOptionsMenu();
		
		trackSiteCatalystOfferDisplay();
	}

	private void trackSiteCatalystOfferDisplay() { 
		Hashtable<String, String> trackData = new Hashtable<String, String>();
		trackData.put("pageName", "JobOfferDetail");
		// Only views coming from the search results add event14 and the offer id; other callers
		// send just the page name.
		if (this.prevActivityId == Static.ID_ACTIVITY_SEARCH_RESULTS) {
			trackData.put("events","event14");
			trackData.put("eVar29", String.valueOf(this.currentOffer.getOfferId()));
		}
		
		trackEvent(trackData);
	}
	
	@Override
	public void onOfferLoaded(Offer thatOffer) {
		// Neighbouring pages load too, so only a load for the offer on screen rebuilds the menu.
		if (this.currentOffer.getOfferId() == thatOffer.getOfferId()) {
			this.invalidateOptionsMenu();		
		}
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a share started from setShareIntent that comes back with RESULT_OK is tracked,
		// labelled with the target chosen then.
		if (Static.ID_DIALOG_REQUEST_SHARE == requestCode
				&& resultCode == RESULT_OK) {
			final Hashtable<String, String> trackData = new Hashtable<String, String>();
			trackData.put("pageName", "SendAndShare");
			trackData.put("events", "event33");
			trackData.put("eVar48", shareTargetType);
			trackEvent(trackData);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.activity_showoffer, menu);
	     		
		final MenuItem ilMenuMap = menu.findItem(R.id.menu_map);
        // The map item is shown for any latitude but 0.0, which counts as no location.
        ilMenuMap.setVisible(this.currentOffer != null && this.currentOffer.getLocation().getLatitude() != 0.0);
                
        final MenuItem ilMenuShare = menu.findItem(R.id.menu_share);
        // Share is offered only when the offer has a non-empty Twitter URL; the provider is
        // fetched here and doShare gives it the intent for this offer.
        if (this.currentOffer != null && this.currentOffer.getTwitterUrl().length() > 0) {
        	ilMenuShare.setVisible(true);
        	ilMenuShare.setVisible(this.currentOffer != null && this.currentOffer.getTwitterUrl().length() > 0);
			mShareActionProvider = (ShareActionProvider) ilMenuShare.getActionProvider();
			mShareActionProvider.onCreateActionView();
        	doShare(this.currentOffer);
		} else {
			ilMenuShare.setVisible(false);
		}
              
        final MenuItem ilMenuFavorites = menu.findItem(R.id.menu_add_to_favorites);
        // The favourite icon reflects the database on every menu rebuild, opening and closing the
        // adapter just for this read.
        final StepstoneDbAdapter favoritiesDb = new StepstoneDbAdapter(getApplicationContext());
        favoritiesDb.openForRead();
  	  	final boolean isFavorites = favoritiesDb.existsFavorites(this.currentOffer.getOfferId());
        favoritiesDb.close();
        
 	  	if (isFavorites) {
 	  		ilMenuFavorites.setIcon(R.drawable.ic_action_important);
 	      } else {
 	    	  ilMenuFavorites.setIcon(R.drawable.ic_action_not_important);
 	      }
		
        return true;
	}
	
	/* Handle item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
				
	    switch (item.getItemId()){
	    case (R.id.menu_apply):
            	final Intent applyNowActivity = new Intent(this, ApplyNowActivity.class);
     			applyNowActivity.putExtra("offer_id", this.currentOffer.getOfferId());
     			startActivity(applyNowActivity);
     			
     			retValue = true;
	    	break;
	    case (R.id.menu_map):           	
	    	    String uriBegin = "geo:" + this.currentOffer.getLocation().getLatitude() + "," + this.currentOffer.getLocation().getLongitude();
	    		// Builds the map label "lat,lng(title | company)" with parenthesised parts removed
	    		// from the title, e.g. "Developer (remote)" becomes "Developer ". It then encodes
	    		// the label and appends it with the offer's zoom level, giving
	    		// geo:lat,lng?q=…&z=zoom.
	    		String query = "" + this.currentOffer.getLocation().getLatitude() + "," + this.currentOffer.getLocation().getLongitude() + "(" + this.currentOffer.getJobTitle().replaceAll("\\([^\\(]*?\\)", "") + " | " + this.currentOffer.getCompanyName() + ")";
	    		String encodedQuery = Uri.encode(query);
	    		String uriZoom = uriBegin + "?q=" + encodedQuery + "&z=" + this.currentOffer.getZoomLevel();
	    		Uri uri = Uri.parse(uriZoom);
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
		        
		        retValue = true;
	    	break;
	    case android.R.id.home:
	    	if (this.isFromExternalLocation) {
				goToHomeActivity();
				
				retValue = true;
			} else {
				final Intent lReturnValuesIntent = new Intent();
				
				lReturnValuesIntent.putExtra("offersCollection", this.oOffersCollection);
				// The index sent back is one more than the page position, e.g. page 0 returns 1.
				lReturnValuesIntent.putExtra("offerIndex", this.offersIndex + 1);

				setResult(RESULT_CANCELED, lReturnValuesIntent);
				oAppTask.cancel(true);
				finish();
				
				retValue = false;
			}
	    	break;
	    case R.id.menu_add_to_favorites:
			final StepstoneDbAdapter favoritiesDb = new StepstoneDbAdapter(getApplicationContext());
			// Existence is read first, then the database is reopened for writing to toggle the
			// favourite, and the icon is swapped to match.
			favoritiesDb.openForRead();
	  	  	final boolean isFavorites = favoritiesDb.existsFavorites(this.currentOffer.getOfferId());
	        favoritiesDb.close();
	        favoritiesDb.openForWrite();
	        
	  	  	if (isFavorites) {
	  	  		favoritiesDb.removeFavorites(this.currentOffer.getOfferId());
	  	  		item.setIcon(R.drawable.ic_action_not_important);
	      	} else {
	      		favoritiesDb.addFavorites(this.currentOffer);
	      		item.setIcon(R.drawable.ic_action_important);
	      		
	      		// Only adding a favourite is tracked; removing one is not.
	      		final Hashtable<String, String> trackData = new Hashtable<String, String>();
				trackData.put("pageName", "JobOfferDetail");
				trackData.put("events", "event16");
				
				trackEvent(trackData);
			}
	        favoritiesDb.close();
	        retValue = true;
	        break;
	    default:
	        retValue = super.onOptionsItemSelected(item);
	    }
	    
	    return retValue;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;

		// The Back key leaves the offer view
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Sends the same result as Home does when not opened from an external location: the
	        // collection and the position plus one under RESULT_CANCELED.
	        final Intent lReturnValuesIntent = new Intent();		
			lReturnValuesIntent.putExtra("offersCollection", this.oOffersCollection);
			lReturnValuesIntent.putExtra("offerIndex", this.offersIndex + 1);
		
			setResult(RESULT_CANCELED, lReturnValuesIntent);
			oAppTask.cancel(true);
			finish();
						
			eventConsumed = super.onKeyDown(keyCode, event);
		}
		
		return eventConsumed;
	}
		
	/**
	 * Closes this screen and opens the job search screen instead of returning to the caller.
	 */
	public void goToHomeActivity() {
		finish();
	 	Intent jobSearchActivity = new Intent(this, JobSearchActivity.class);
	 	startActivity(jobSearchActivity);	
	}  
	
	 /**
	  * Share text is the email body template filled with the app name and the offer's Twitter URL,
	  * with the job title as subject.
	  */
	 public void doShare(Offer offer) {
		 	final String shareEmailBodyString = String.format(getString(R.string.send_and_share_email_body),
		 	   		getResources().getString(R.string.SettingsAppName), offer.getTwitterUrl());
		 	
	        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, offer.getJobTitle());
	        shareIntent.setType("text/plain");	    
	        shareIntent.putExtra(Intent.EXTRA_TEXT, shareEmailBodyString);	 	   	    
	        
	        setShareIntent(shareIntent);
	 }
	 
	// Call to update the share intent
	private void setShareIntent(final Intent shareIntent) {
		// The provider exists only after onCreateOptionsMenu found a shareable offer; before that
		// the intent is not stored anywhere.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
			mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(final ShareActionProvider source, final Intent intent) {
                	// The chosen target is started for a result so onActivityResult can track it
                	// with the label recorded here.
                	setupShareType(intent.getComponent().getPackageName());
                	startActivityForResult(intent, Static.ID_DIALOG_REQUEST_SHARE);
				    return true;
                }
			});
		}
	}
	
	public void setupShareType(final String targetName) {
		// Twitter and Facebook package names get their own labels; every other target counts as
		// Email.
		if ("com.twitter.android".equals(targetName)) {
			shareTargetType = "Twitter";
		} else if ("com.facebook.katana".equals(targetName)) {
			shareTargetType = "Facebook";
		} else {
			shareTargetType = "Email";
		}
	}
	
}
