package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The job categories with their checked state, passed between the search screens as
 * "checkedJobCategories".
 */
public class CategoryCollection implements Parcelable {

	private ArrayList<Category> categories;

	public CategoryCollection() {
		categories = new ArrayList<Category>();
	}

	private CategoryCollection(Parcel source) {
		this.categories = source.createTypedArrayList(Category.CREATOR);
	}

	public void addCategory(Category category) {
		this.categories.add(category);
	}

	public void clear() {
		this.categories.clear();
	}

	/**
	 * Returns the live list, so changes by the caller alter this collection.
	 */
	public ArrayList<Category> getCategories() {
		return this.categories;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.categories);
	}

	public static final Parcelable.Creator<CategoryCollection> CREATOR = new Parcelable.Creator<CategoryCollection>() {

		@Override
		public CategoryCollection createFromParcel(Parcel source) {
			return new CategoryCollection(source);
		}

		@Override
		public CategoryCollection[] newArray(int size) {
			return new CategoryCollection[size];
		}
	};
}
