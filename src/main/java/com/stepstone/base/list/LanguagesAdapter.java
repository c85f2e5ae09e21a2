/*
 * Builds one row per language code, labelled with the localized language name followed by the
 * currently chosen country in parentheses. For language "de" and country "at", the text is string
 * language_de + " (" + string country_at + ")".
 */
package com.stepstone.base.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.stepstone.base.R;

/**
 * The class holding the language list, adapter for String[].
 * 
 */
public class LanguagesAdapter extends ArrayAdapter<String> {

	private String[] items;
	private final LayoutInflater mInflater;
	/**
	 * Default shared preferences, read on every bind to find the country shown next to each
	 * language.
	 */
	private SharedPreferences preferences;

	public LanguagesAdapter(Context context, int textViewResourceId,
			String[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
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
				
			if (itemValue != null) {
				
				try {
					String currentCountry;
					String getCountryResLabels;
					int getResLabels;
					
					// The country is read for each row rather than once, so each rebind picks up
					// the latest value saved under "temp_countryPref", falling back to
					// SettingsDefaultCountry.
					currentCountry = preferences.getString("temp_countryPref", this.getContext().getResources().getString(R.string.SettingsDefaultCountry));

					// The country lookup and the language lookup share one try block, so if either
					// name is missing, setText is skipped and the row keeps its old text.
					getResLabels = this.getContext().getResources().getIdentifier("country_"+currentCountry, "string", this.getContext().getPackageName());
					getCountryResLabels = this.getContext().getResources().getString(getResLabels);
					
					getResLabels = this.getContext().getResources().getIdentifier("language_"+oCategoty, "string", this.getContext().getPackageName());
					itemValue.setText(this.getContext().getResources().getString(getResLabels)+" ("+getCountryResLabels+")");							
				} catch (Exception e) { }					
								
			}

		}

		return v;
	}

}
