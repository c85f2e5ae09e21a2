/*
 * Carries the parameters of one job search (what and where text, coordinates and radius,
 * categories, language filter, paging) and passes them between Android components as a Parcelable.
 * Columns names the database columns under which part of a search is stored, and toStringForJA
 * joins the what and where text into one line. The Parcel constructor and writeToParcel move all
 * eleven fields in one fixed order, with the boolean carried as an int.
 */
package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.stepstone.base.Static.Static;

public class SearchCriteria implements Parcelable {
	
	private String searchWhat = "";
	private String searchWhere = "";
	private int searchRadius = 0;
	private Double whereLongitude = 0.0;
	private Double whereLatitude = 0.0;						
	private String searchCategory = "";
	private String languageFilter = "";
	private String userLanguage = "";
	private int offset = 0;
	/**
	 * offset and resultsPerPage select a page of results; a new instance starts at offset 0 with
	 * the page size from Static.DEFAULT_NR_OF_OFFERS_RETRIVED.
	 */
	private int resultsPerPage = Static.DEFAULT_NR_OF_OFFERS_RETRIVED;
	private boolean isDetailedView = false;
	
	/**
	 * DEFAULT_SORT_ORDER lists rows highest _id first, and LIMIT_1 restricts a query to a single
	 * row.
	 */
	public static class Columns implements BaseColumns{
		
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";
		public static final String LIMIT_1 = "LIMIT 1";
		
		
		public static final String _ID			 		 = "_id";
		public static final String SEARCH_WHAT			 = "searchWhat";
		public static final String SEARCH_WHERE			 = "searchWhere";
		public static final String SEARCH_RADIUS		 = "searchRadius";
		public static final String SEARCH_WHERE_LONGITUDE = "whereLongitude";
		public static final String SEARCH_WHERE_LATITUDE = "whereLatitude";
		public static final String SEARCH_CATEGORY		 = "searchCategory";
		public static final String LANGUAGE_FILTER 		 = "languageFilter";
		
		/**
		 * An eight-column projection; userLanguage, offset, resultsPerPage and the detailed-view
		 * flag have no column here.
		 */
		public static final String[] SEARCH_CRITERION_QUERY_COLUMNS =  {
			SearchCriteria.Columns._ID,
			SearchCriteria.Columns.SEARCH_WHAT,
			SearchCriteria.Columns.SEARCH_WHERE,
			SearchCriteria.Columns.SEARCH_RADIUS,
			SearchCriteria.Columns.SEARCH_WHERE_LONGITUDE,
			SearchCriteria.Columns.SEARCH_WHERE_LATITUDE,
			SearchCriteria.Columns.SEARCH_CATEGORY,
			SearchCriteria.Columns.LANGUAGE_FILTER
		};
	}
	
	
	public SearchCriteria() {}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. The flag comes back as an int:
	 * only 1 gives true, and any other value gives false.
	 */
	public SearchCriteria(Parcel source){
		searchWhat = source.readString();
		searchWhere = source.readString();
		searchRadius = source.readInt();
		whereLongitude = source.readDouble();
		whereLatitude = source.readDouble();
		searchCategory = source.readString();
		languageFilter = source.readString();
		userLanguage = source.readString();
		offset = source.readInt();
		resultsPerPage = source.readInt();
		int boolValue = source.readInt();
		if(boolValue == 1) isDetailedView = true;
		else isDetailedView = false;
	}

	/**
	 * Despite the indentation, the where test is not nested inside the what test, because the
	 * first if has no braces. Traces: what "Java" and where "Berlin" give "Java, Berlin"; what ""
	 * and where "Berlin" first give ", Berlin", which the anchored replaceAll cuts to "Berlin";
	 * both empty give "". Where is trimmed by its getter, but what is not trimmed.
	 */
	public String toStringForJA() {
		String output = "";
		if (getSearchWhat().length() > 0)
			output += this.getSearchWhat();
			if (getSearchWhere().length() > 0) 	
				output += ", " + this.getSearchWhere();
               output = output.replaceAll("^, ", ""); // get rid of leading ", " that happens if
                                                      // the search is only by location. 
		return output;
	}

	/**
	 * Trims on read as well as in the setter, so a value restored from a parcel, which bypasses
	 * the setter, also comes back trimmed.
	 */
	public String getSearchWhere() {
		return searchWhere.trim();
	}

	public void setSearchWhere(String searchWhere) {
		this.searchWhere = searchWhere.trim();
	}
	
	public String getSearchWhat() {
		return searchWhat;
	}

	public void setSearchWhat(String searchWhat) {
		this.searchWhat = searchWhat;
	}
	
	public Double getSearchWhereLongitude() {
		return whereLongitude;
	}

	public void setSearchWhereLongitude(Double whereLongitude) {
		this.whereLongitude = whereLongitude;
	}

	public Double getSearchWhereLatitude() {
		return whereLatitude;
	}

	public void setSearchWhereLatitude(Double whereLatitude) {
		this.whereLatitude = whereLatitude;
	}

	public int getSearchRadius() {
		return searchRadius;
	}

	public void setSearchRadius(int searchRadius) {
		this.searchRadius = searchRadius;
	}

	public String getSearchCategories() {
		return searchCategory;
	}

	/**
	 * Turns list-style text into a bare comma list: "[12, 34]" loses its brackets and the space
	 * after each comma, giving "12,34". replace removes every bracket, not only those at the ends.
	 * An empty string is stored unchanged.
	 */
	public void setSearchCategories(String searchCategory) {
		
		if(searchCategory.length() > 0){
			this.searchCategory = searchCategory.replace("[", "");
			this.searchCategory = this.searchCategory.replace("]", "");
			this.searchCategory = this.searchCategory.replaceAll(", ", ",");
		}
		else
			this.searchCategory = searchCategory;
	}

	public String getLanguageFilter() {
		return languageFilter;
	}

	public void setLanguageFilter(String languageFilter) {
		this.languageFilter = languageFilter;
	}	
	
	public String getUserLanguage() {
		return userLanguage;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public int getResultsPerPage() {
		return resultsPerPage;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	/**
	 * Deprecated, yet still written to and read from the parcel, so removing the flag means
	 * changing both parcel methods.
	 */
	@Deprecated
	public boolean isDetailedView() {
		return isDetailedView;
	}

	@Deprecated
	public void setDetailedView(boolean isDetailedView) {
		this.isDetailedView = isDetailedView;
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order here defines the parcel layout that the Parcel constructor reads; the two Double
	 * fields are unboxed when written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(searchWhat);
		dest.writeString(searchWhere);
		dest.writeInt(searchRadius);
		dest.writeDouble(whereLongitude);
		dest.writeDouble(whereLatitude);
		dest.writeString(searchCategory);
		dest.writeString(languageFilter);
		dest.writeString(userLanguage);
		dest.writeInt(offset);
		dest.writeInt(resultsPerPage);
		if(isDetailedView ==true) dest.writeInt(1); else dest.writeInt(0);
	}

	/**
	 * Android finds this public static field by name when unparceling; newArray returns an array
	 * of nulls of the requested size.
	 */
	public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
		public SearchCriteria createFromParcel(Parcel p) {
			return new SearchCriteria(p);
		}
		
		public SearchCriteria[] newArray(int size) {
			return new SearchCriteria[size];
		}
	};

}
