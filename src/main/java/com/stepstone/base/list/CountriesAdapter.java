/*
 * Builds one row per country code, showing a flag image and a localized country name. Both are
 * looked up by resource names built from the code. For the code "de", the row uses the drawable
 * "flag_de" and the string "country_de".
 */
package com.stepstone.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.stepstone.base.R;

/**
 * The class holding the countries list, adapter for String[].
 * 
 */
public class CountriesAdapter extends ArrayAdapter<String> {

	private String[] items;
	private final LayoutInflater mInflater;

	public CountriesAdapter(Context context, int textViewResourceId,
			String[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		String oCategoty = items[position];

		if (v == null) {
			v = mInflater.inflate(R.layout.country_and_language_list_row, parent, false);
		}
		
		if (oCategoty != null) {

			TextView itemValue = (TextView) v.findViewById(R.id.itemValue);
			ImageView flagImage;
			
			flagImage = (ImageView) v.findViewById(R.id.icon);
			
			if (flagImage != null) {							
				
				flagImage.setVisibility(View.VISIBLE);

				try {
					// getIdentifier returns 0 when no resource has that name. getDrawable(0) then
					// throws, and the empty catch leaves the image as it was, which on a recycled
					// row is the previous flag.
					int getResLabels = this.getContext().getResources().getIdentifier("flag_"+oCategoty, "drawable", this.getContext().getPackageName());
					flagImage.setImageDrawable(this.getContext().getResources().getDrawable(getResLabels));
				} catch (Exception e) { }				
				
			}
			
			if (itemValue != null) {

				try {
					// The name lookup works the same way: on a failed lookup the text view keeps
					// whatever text it already had.
					int getResLabels = this.getContext().getResources().getIdentifier("country_"+oCategoty, "string", this.getContext().getPackageName());
					itemValue.setText(this.getContext().getResources().getString(getResLabels));							
				} catch (Exception e) { }		
				
			}

		}

		return v;
	}

}
