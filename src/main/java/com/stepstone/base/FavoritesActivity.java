/*
 * Shows the logged-in candidate's saved favorite offers as a list, with a small web banner above
 * it and a search button on the layout shown when the list is empty. onResume requires a candidate
 * with a positive id; otherwise it starts the login screen for a result, and onActivityResult
 * closes this activity if login does not return RESULT_OK. With a candidate, it reloads the
 * favorites from the local database on every resume and switches between the list layout and the
 * empty layout. A tap passes the offer to an AppTask check and a long press opens the delete
 * dialog, which removes the offer from the shared in-memory list and from the database. openOffer
 * passes the whole collection and a position to the swiping detail screen.
 */
package com.stepstone.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.BannersWebViewClient;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.stepstone.base.Static.Static;
import com.stepstone.base.app.StepstoneVolley;
import com.stepstone.base.data.Candidates;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.db.StepstoneDbAdapter;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.list.OffersAdapter;
import com.stepstone.base.model.Log;
import com.stepstone.base.services.AppTask;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FavoritesActivity extends StepstoneListActivity {

    // Assigned only in onResume when a candidate is logged in, so the delete dialog relies on
    // onResume having run; it is opened and closed around each single read or write.
    private StepstoneDbAdapter favoritiesDb;
    private OffersAdapter oOffersAdapter;
    // Loaded on each resume; the adapter wraps this collection's offers list, so removing an entry
    // here and then calling notifyDataSetChanged updates the visible list.
    private OfferCollection oFavoritesOffersCollection;
    private WebView mWebViewSmallBanner;
    /**
     * URL of the small visibility banner
     */
    private URL smallVisibilityURL = null;

    /**
     * Set up the favorites list, the banner and the search button
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        getSupportActionBar().setTitle(R.string.tb_favorites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Open offer details on item click
        AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {

                // The adapter wraps the same offers list as oFavoritesOffersCollection, so this
                // index is also a valid position in that collection.
                Offer tempListing = (Offer)parent.getItemAtPosition(index);
                // The offer is not opened here; the check runs as an AppTask whose payload holds
                // this activity, the offer id, the list position and the current candidate, in
                // that order.
                new AppTask().execute(new AppTask.Payload(
                    Static.TASK_CHECK_OFFER_ONLINE, 
                    new Object[] {
                        FavoritesActivity.this,
                        tempListing.getOfferId(),
                        index,
                        candidate
                    })
                );

            }
        };

        AdapterView.OnItemLongClickListener categoryItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int index, long arg3) {

                showDeleteDialog(index, false);

                // Returning true consumes the long press, so the regular item click does not also
                // fire for the same touch.
                return true;
            }
        };

        getListView().setOnItemClickListener(categoryItemListener);
        getListView().setOnItemLongClickListener(categoryItemLongClickListener);

        // Add advertising banner on top of result set
        mWebViewSmallBanner = (WebView)findViewById(R.id.webview_small_banner);
        // 0 is a fully transparent color, so the layout behind the banner shows through.
        mWebViewSmallBanner.setBackgroundColor(0);
        mWebViewSmallBanner.getSettings().setJavaScriptEnabled(true);
        mWebViewSmallBanner.setVerticalScrollBarEnabled(false);
        mWebViewSmallBanner.setHorizontalScrollBarEnabled(false);
        // LOAD_NO_CACHE makes every banner load go to the network instead of reusing cached
        // content.
        mWebViewSmallBanner.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewSmallBanner.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebViewSmallBanner.setWebChromeClient(new WebChromeClient());
        mWebViewSmallBanner.setWebViewClient(new BannersWebViewClient());
        
        Button searchButton = (Button)findViewById(R.id.noOffersSearchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FavoritesActivity.this, JobSearchActivity.class);
                // With CLEAR_TOP, if a JobSearchActivity is already in the task, the activities
                // above it, including this one, are cleared instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Open offer
     * 
     * @param favoriteItemPosition
     */
    public void openOffer(int favoriteItemPosition) {

        // The detail screen gets the full favorites collection plus a start index, so the user can
        // swipe through all favorites; for example index 2 of five favorites opens on the third
        // one.
        Intent intent = new Intent(this, ShowOfferSwipingActivity.class);
        intent.putExtra("searchCriteria", "");
        intent.putExtra("offersCollection", oFavoritesOffersCollection);
        intent.putExtra("offersIndex", favoriteItemPosition);
        intent.putExtra("isListingDataLoaded", false);
        startActivity(intent);
    }

    /**
     * Display a dialog for deleting a favorite offer
     * 
     * @param _favoriteItemPosition
     * @param isOffline
     */
    public void showDeleteDialog(final int _favoriteItemPosition, boolean isOffline) {

        final int favoriteItemPosition = _favoriteItemPosition;
        // The offer is read before any change, so its id is still available for the database
        // delete after the list entry is removed.
        final Offer tempListing = oFavoritesOffersCollection.getOffers().get(favoriteItemPosition);

        // isOffline only changes the message text; the OK button deletes the favorite in both
        // cases.
        if (isOffline) 
            defaultAlertDialog.setMessage(getText(R.string.alert_dialog_message_offline_favorites));
        else            
            defaultAlertDialog.setMessage(getText(R.string.alert_dialog_message_delete_favorites));

        // The inherited dialog is reused, and each call sets new buttons and message, so the
        // listener always refers to this call's position and offer.
        defaultAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.alert_dialog_ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    // The in-memory entry is removed by position and the database row by offer id;
                    // for example deleting position 1 of [A, B, C] leaves [A, C] and removes B's
                    // id.
                    oFavoritesOffersCollection.getOffers().remove(favoriteItemPosition);
                    favoritiesDb.openForWrite();
                    favoritiesDb.removeFavorites(tempListing.getOfferId());
                    favoritiesDb.close();
                    oOffersAdapter.notifyDataSetChanged();

                    // When the last favorite is removed, the empty layout with the search button
                    // replaces the list.
                    if (oFavoritesOffersCollection.getOffers().size() == 0) {

                        findViewById(R.id.favoritesNoOffersLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.favoritesOffersLayout).setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                    // Failures are only logged; nothing is shown to the user.
                    Log.e("Can't delete from favorites item: " + e.getMessage());
                }
            }
        });

        defaultAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling closes the dialog without touching the list or the database.
                dialog.cancel();
            }
        });

        defaultAlertDialog.show();
    }

    /**
     * Upon return to this activity. Check if candidate is logged in. If not, go to login activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // The candidate is re-read on every resume, so a logout that happened while this screen
        // was hidden is noticed on return.
        candidate = Candidates.getCandidate(getApplicationContext());
        
        // Both a missing candidate and a non-positive id count as not logged in.
        if (candidate == null || candidate.candidate_id <= 0) {
            Intent intent = new Intent(FavoritesActivity.this, LoginActivity.class);
            // NO_HISTORY keeps the login screen out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, Static.ID_ACTIVITY_DO_LOGIN);
        } else {
            favoritiesDb = new StepstoneDbAdapter(getBaseContext());
            favoritiesDb.openForRead();
            // Only favorites for the current sSiteCountry are loaded.
            oFavoritesOffersCollection = favoritiesDb.fetchFavoritesOffers(sSiteCountry);
            favoritiesDb.close();
        
            // A null result becomes an empty collection, so the size check below runs and the
            // empty layout is shown.
            if (oFavoritesOffersCollection == null)
                oFavoritesOffersCollection = new OfferCollection();
        
                if (oFavoritesOffersCollection.getOffers().size() > 0) {
                    // A new adapter is built on each resume over the freshly loaded list,
                    // replacing any earlier one.
                    oOffersAdapter = new OffersAdapter(this, R.layout.favorites_list_row, oFavoritesOffersCollection.getOffers(), true, StepstoneVolley.getImageLoader());
                    setListAdapter(oOffersAdapter);
                    oOffersAdapter.notifyDataSetChanged();
                    findViewById(R.id.favoritesNoOffersLayout).setVisibility(View.GONE);
                    findViewById(R.id.favoritesOffersLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.favoritesNoOffersLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.favoritesOffersLayout).setVisibility(View.GONE);
                }
                
                try {
                    // The banner URL is rebuilt on each resume from sServiceHost and
                    // sCountryLanguage; with a language of "de" the query becomes
                    // userLanguage=de&bannerSize=small.
                    smallVisibilityURL = new URL("https", sServiceHost, String.format("/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=small", sCountryLanguage));
                } catch (MalformedURLException e) {}
                
                mWebViewSmallBanner.loadUrl(smallVisibilityURL.toString());
                mWebViewSmallBanner.setBackgroundColor(0);
                mWebViewSmallBanner.invalidate();
                // This page view is tracked on every resume that has a logged-in candidate.
                trackEvent("Favorite");
            }
    }

    /**
     * Log in successful. Refresh favorites.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // onActivityResult runs before onResume, so after a successful login the following
        // onResume loads the favorites; any other result closes this screen.
        if (requestCode == Static.ID_ACTIVITY_DO_LOGIN) {
            if (resultCode == RESULT_OK) {
                candidate = Candidates.getCandidate(getApplicationContext());
                Toast.makeText(this, R.string.msg_successfully_logged_in, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }
    
	/**
	 * Notify tracking engines that this activity becomes visible
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
        // The view event is logged only when IvwManager reports a started session.
        if (IvwManager.getIvwSessionStarted()) {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "other", null);
        }
	}

	/**
	 * Notify tracking engines that this activity is no longer visible
	 */
	@Override
	protected void onStop() {
		
		// The disappear event is logged before super.onStop is called.
		if (IvwManager.getIvwSessionStarted()) {
			IOLSession.logEvent(IOLEventType.ViewDisappeared);
		}
		
		super.onStop();
	}    
}
