/*
 * Shows radius labels as a single-choice list and returns the chosen radius as the int extra
 * "checkedRadius". The incoming radius is turned into a row index by matching it against the
 * radius_listValues array. Leaving by Home, an item with id 0 or Back converts the row index back
 * into a value from that array.
 */
package com.stepstone.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

public class SetRadiusListActivity extends StepstoneListActivity {

	private Intent intent;

	/**
	 * Row index shared by the label and value arrays; -1 when the incoming radius matches no
	 * value.
	 */
	private int selectedIndex = 0;
	private AdapterView.OnItemClickListener radiusItemListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_search_radius);
		this.intent = getIntent();
		Bundle extras = intent.getExtras();

		if (savedInstanceState != null) {
			// Saved state holds the row index, not the radius, so no lookup is needed on
			// recreation.
			selectedIndex = savedInstanceState.getInt("checkedRadius");
		} else {
			int radiusValue = extras.getInt("checkedRadius", 0);
			selectedIndex = findIndexForRadius(radiusValue);
		}

		getSupportActionBar().setTitle(getText(R.string.tb_mysearch_radius));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Labels are shown, while setResult reads radius_listValues at the same index, so the two
		// arrays must have matching order and length.
		String[] listLableValues = getResources().getStringArray(R.array.radius_listLables);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.job_search_radius_list_row, listLableValues);
		setListAdapter(adapter);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setItemChecked(selectedIndex, true);
		radiusItemListener = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
	        	// A tap only records the row; nothing is returned until the screen is left.
	        	selectedIndex = index;	        	
	        }
		};
		getListView().setOnItemClickListener(radiusItemListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/* Handle item selection */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		case android.R.id.home:
		case 0:
			setResult();
			retValue = false;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("checkedRadius", selectedIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void setResult() {
		String[] listLableValues = getResources().getStringArray(R.array.radius_listValues);
		// Each entry must parse as an integer. With no row chosen (-1) the screen closes without
		// a result, so the radius stays as it was.
		if (selectedIndex < 0) {
			finish();
			return;
		}
		// Converts the chosen entry, e.g. an entry "25" gives the int 25, and puts it on the
		// launching intent.
		int radiusValue = Integer.parseInt(listLableValues[selectedIndex]);		
        this.intent.putExtra("checkedRadius", radiusValue);
        
		setResult(RESULT_OK, this.intent);
		finish();
	}
	
	int findIndexForRadius(int radiusValue) {
		String[] listLableValues = getResources().getStringArray(R.array.radius_listValues);
		// Matches by string, so a radius of 25 finds the entry "25" but not "025"; a missing extra
		// defaults to 0 and matches only an entry "0".
		return Arrays.asList(listLableValues).indexOf(String.valueOf(radiusValue));
	}
}
