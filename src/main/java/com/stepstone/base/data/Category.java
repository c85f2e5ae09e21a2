/*
 * Holds one job category as an id, a display name and a checked flag, and carries it across Parcel
 * boundaries. writeToParcel writes the two strings and then the flag as an int. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so reordering either
 * side mixes up the fields.
 */
package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A job category of the service; the mode tells whether the user has checked it.
 */
public class Category implements Parcelable {

	private String categoryId;
	private String categoryName;
	private boolean categoryMode;

	public Category(String id, String name, boolean mode) {
		this.categoryId = id;
		this.categoryName = name;
		this.categoryMode = mode;
	}

	/**
	 * Reads in the same order as writeToParcel.
	 */
	public Category(Parcel source) {
		this.categoryId = source.readString();
		this.categoryName = source.readString();
		// The flag travels as 1 for checked and 0 otherwise, and any value other than 1 reads back
		// as unchecked.
		this.categoryMode = source.readInt() == 1;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public boolean getCategoryMode() {
		return categoryMode;
	}

	/**
	 * Only the mode can change after construction; id and name stay as they were built.
	 */
	public void setCategoryMode(boolean mode) {
		this.categoryMode = mode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryId);
		dest.writeString(this.categoryName);
		dest.writeInt(this.categoryMode ? 1 : 0);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
