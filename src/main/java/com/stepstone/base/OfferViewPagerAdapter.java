/*
 * Feeds a pager with one OfferViewFragment per position, each built from the matching offer in the
 * collection. The page count comes only from setCount, not from the collection, so callers must
 * set it to a value within the collection's size; setCurrentPosition and setTotalCount only change
 * the page titles.
 */
package com.stepstone.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.stepstone.base.data.OfferCollection;

public class OfferViewPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private OfferCollection offer;
	private int current_position = 0;
	private int total_count = 0;
	private int _count = 0;
    
    public OfferViewPagerAdapter(FragmentManager fm, Context nContext, OfferCollection oOffersCollection) {
        super(fm);
        context = nContext;
        offer = oOffersCollection;
    }

    public void setCurrentPosition(int thatPosition) {
    	current_position = thatPosition;
    }
    public void setTotalCount(int thatCount) {
    	total_count = thatCount;
    }
    public void setCount (int count) {
    	_count = count;
    }

    @Override
    public Fragment getItem(int position) {
        OfferViewFragment myFragment = new OfferViewFragment();
        Bundle data = new Bundle();
        
        // The offer is passed as a Parcelable under "offerData", the key OfferViewFragment reads
        // in onCreate.
        data.putParcelable("offerData", (Parcelable) offer.getOffers().get(position));

        myFragment.setArguments(data);
        return myFragment;
    }

    @Override
    public int getCount() {
        return _count;
    }
    
    /**
     * This method returns the title of the tab according to the position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
    	// With current position 5 and total 40, page 4 gets the "previous" text, page 6 the "next"
    	// text, and page 5 the x-of-y text formatted with 6 and 40.
    	return position == current_position - 1 ?
    			context.getString(R.string.offer_nav_prev) :
    			position == current_position + 1 ?
    	                context.getString(R.string.offer_nav_next) :
    	                String.format(context.getString(R.string.offer_nav_x_of_y), (position + 1), total_count);
    }
}
