/*
 * Binds Offer items to rows for either a search result list or a favorites list, chosen by
 * isFavorites. Each bind loads the company logo through the Volley ImageLoader into a
 * NetworkImageView, or shows a default logo when the offer has no logo URL. It then fills title,
 * description, date and city wherever the inflated layout has those views. A favorites row shows
 * only the company name as its description, while a search row shows company and city joined by "
 * - ".
 */
package com.stepstone.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.stepstone.base.R;
import com.stepstone.base.data.Offer;

import java.util.ArrayList;

/**
 * The class for holding information about an offer and favorite, adapter for
 * ArrayList<Offer>.
 * 
 */
public class OffersAdapter extends ArrayAdapter<Offer> {

	private final LayoutInflater mInflater;
	/**
	 * Public and read on every bind. Changing it after creation gives the other layout only to
	 * newly inflated rows, while recycled rows keep their layout but get the other description
	 * format.
	 */
	public boolean isFavorites;
	private ImageLoader mImageLoader;

	public OffersAdapter(Context context, int textViewResourceId,
			ArrayList<Offer> items, ImageLoader mImageLoader) {
		super(context, textViewResourceId, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFavorites = false;
		this.mImageLoader = mImageLoader;
	}

	public OffersAdapter(Context context, int textViewResourceId,
			ArrayList<Offer> items, boolean isFavorites,
			ImageLoader mImageLoader) {
		super(context, textViewResourceId, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isFavorites = isFavorites;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Offer o = this.getItem(position);

		if (v == null) {
			if (isFavorites) {
				v = mInflater
						.inflate(R.layout.favorites_list_row, parent, false);
			} else {
				v = mInflater.inflate(R.layout.search_result_list_row, parent,
						false);
			}
		} else {
			ViewHolder tag = (ViewHolder) v.getTag();
		}

		// A fresh holder is created and set as the tag on every bind, so no state is carried from
		// an earlier bind.
		ViewHolder tag = new ViewHolder();

		tag.image = (NetworkImageView) v.findViewById(R.id.icon);
		v.setTag(tag);

		// Recycled row without a logo view: fall back to the search result layout
		if (tag.image == null) {
			v = mInflater.inflate(R.layout.search_result_list_row, parent,
					false);
			tag.image = (NetworkImageView) v.findViewById(R.id.icon);
		}

		tag.image.setTag(o.getCompanyLogo());
		// This default logo is shown when loading from the URL fails.
		tag.image.setErrorImageResId(R.drawable.company_logo);
		
		// A null or empty logo URL uses the local drawable, so setImageUrl is called only with a
		// non-empty URL.
		if (o.getCompanyLogo() != null && o.getCompanyLogo().length() > 0) {
			tag.image.setImageUrl(o.getCompanyLogo(), mImageLoader);
		} else {
			tag.image.setImageResource(R.drawable.company_logo);
		}

		if (o != null) {

			TextView offerTitle = (TextView) v.findViewById(R.id.offerTitle);
			TextView offerDesc = (TextView) v
					.findViewById(R.id.offerDescription);
			TextView offerDate = (TextView) v.findViewById(R.id.offerDate);
			TextView offerCity = (TextView) v.findViewById(R.id.offerCity);

			// Each text view is filled only when the inflated layout contains it.
			if (offerTitle != null) {
				offerTitle.setText(o.getJobTitle());
			}

			if (offerDesc != null) {
				if (isFavorites) {
					offerDesc.setText(o.getCompanyName());
				} else {
					offerDesc.setText(o.getCompanyName() + " - " + o.getCity());
				}
			}

			if (offerDate != null) {
				offerDate.setText(o.getDate());
			}

			if (offerCity != null) {
				offerCity.setText(o.getCity());
			}

		}

		return v;
	}

	/**
	 * Holds the logo view of a row, attached to the row as its tag.
	 */
	public class ViewHolder {
		public NetworkImageView image;
	}
}
