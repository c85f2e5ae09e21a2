/*
 * Builds one row per category as a checked text view that shows the category name and is ticked
 * according to getCategoryMode. Rows are read from the list passed to the constructor.
 */
package com.stepstone.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.stepstone.base.R;
import com.stepstone.base.data.Category;

import java.util.ArrayList;

/**
 * The class holding the categories list, adapter for ArrayList<Category>.
 * 
 */
public class CategoriesAdapter extends ArrayAdapter<Category> {

	private ArrayList<Category> items;
	private final LayoutInflater mInflater;

	public CategoriesAdapter(Context context, int textViewResourceId,
			ArrayList<Category> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		Category oCategory = items.get(position);

		// A recycled row is reused when one is given. Otherwise a new row is inflated without
		// attaching it, because the list view attaches it itself.
		if (v == null) {
			v = mInflater.inflate(R.layout.jobcategory_list_row, parent, false);
		}
		
		if (oCategory != null) {

			CheckedTextView option = (CheckedTextView) v.findViewById(R.id.checkbox);
						
			// If the layout has no checkbox view, nothing is set, so a recycled row would keep its
			// previous text and tick state.
			if (option != null) {							
				
				option.setText(oCategory.getCategoryName());
				option.setChecked(oCategory.getCategoryMode());
				
			}
		}

		return v;
	}

}
