/*
 * Holds the text of one offer's detail view as seventeen strings, filled through plain setters and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the fields in one fixed order, and CREATOR hands each incoming parcel to that constructor, so
 * the two lists must stay in step. toString builds a complete HTML page: a style sheet with one
 * class per field, then one body element per rendered field from Utils.getHtmlStringForElement,
 * each tagged with the field's own name as its class.
 */
package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.stepstone.base.model.Utils;

public class OfferDetail implements Parcelable {
	
	/**
	 * Every field is a String with no default, so it is null until set; a null survives a parcel
	 * round trip because Parcel.writeString and readString both carry null.
	 */
	private String listingIntroduction;
	private String listingTitle;
	private String listingSubtitle;
	private String referenceNumber;
	/**
	 * The three numbered header/content pairs form sections of the listing; toString emits each
	 * header directly before its matching content.
	 */
	private String listingHeader1;
	private String listingContent1;
	private String listingHeader2;
	private String listingContent2;
	private String listingHeader3;
	private String listingContent3;
	private String listingClosingText;
	private String companyName;
	private String companySubtitle;
	private String contactDetails;
	private String companyHomepage;
	/**
	 * Kept as text rather than a number, so whatever string is set is passed through as given.
	 */
	private String jobCount;
	private String offerLocation;
	
	
	/**
	 * Leaves every field null; callers fill the instance through the setters.
	 */
	public OfferDetail() {}
	
	/**
	 * Rebuilds an instance from a parcel written by writeToParcel. The reads must follow the write
	 * order exactly: every entry is a plain string and nothing checks names, so swapping two lines
	 * would silently put, for example, the title text into the subtitle field.
	 */
	public OfferDetail(Parcel source){
		listingIntroduction = source.readString();
		listingTitle = source.readString();
		listingSubtitle = source.readString();
		referenceNumber = source.readString();
		listingHeader1 = source.readString();
		listingContent1 = source.readString();
		listingHeader2 = source.readString();
		listingContent2 = source.readString();
		listingHeader3 = source.readString();
		listingContent3 = source.readString();	
		listingClosingText = source.readString();
		companyName = source.readString();
		companySubtitle = source.readString();
		contactDetails = source.readString();
		companyHomepage = source.readString();
		jobCount = source.readString();
		offerLocation = source.readString();
	}

	public String getListingIntroduction() {
		return listingIntroduction;
	}

	public void setListingIntroduction(String listingIntroduction) {
		this.listingIntroduction = listingIntroduction;
	}

	public String getListingTitle() {
		return listingTitle;
	}

	public void setListingTitle(String listingTitle) {
		this.listingTitle = listingTitle;
	}

	public String getListingSubtitle() {
		return listingSubtitle;
	}

	public void setListingSubtitle(String listingSubtitle) {
		this.listingSubtitle = listingSubtitle;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getListingHeader1() {
		return listingHeader1;
	}

	public void setListingHeader1(String listingHeader1) {
		this.listingHeader1 = listingHeader1;
	}

	public String getListingContent1() {
		return listingContent1;
	}

	public void setListingContent1(String listingContent1) {
		this.listingContent1 = listingContent1;
	}

	public String getListingHeader2() {
		return listingHeader2;
	}

	public void setListingHeader2(String listingHeader2) {
		this.listingHeader2 = listingHeader2;
	}

	public String getListingContent2() {
		return listingContent2;
	}

	public void setListingContent2(String listingContent2) {
		this.listingContent2 = listingContent2;
	}

	public String getListingHeader3() {
		return listingHeader3;
	}

	public void setListingHeader3(String listingHeader3) {
		this.listingHeader3 = listingHeader3;
	}

	public String getListingContent3() {
		return listingContent3;
	}

	public void setListingContent3(String listingContent3) {
		this.listingContent3 = listingContent3;
	}

	public String getListingClosingText() {
		return listingClosingText;
	}

	public void setListingClosingText(String listingClosingText) {
		this.listingClosingText = listingClosingText;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanySubtitle() {
		return companySubtitle;
	}

	public void setCompanySubtitle(String companySubtitle) {
		this.companySubtitle = companySubtitle;
	}

	public String getContactDetails() {
		return contactDetails;
	}

	public void setContactDetails(String contactDetails) {
		this.contactDetails = contactDetails;
	}

	public String getCompanyHomepage() {
		return companyHomepage;
	}

	public void setCompanyHomepage(String companyHomepage) {
		this.companyHomepage = companyHomepage;
	}

	public String getJobCount() {
		return jobCount;
	}

	public void setJobCount(String jobCount) {
		this.jobCount = jobCount;
	}
	
	public String getOfferLocation() {
		return offerLocation;
	}

	public void setOfferLocation(String offerLocation) {
		this.offerLocation = offerLocation;
	}

	/**
	 * Builds the page in one string expression: a head with inline CSS plus UTF-8 and viewport
	 * meta tags, then the body. Thirteen fields are rendered, listingIntroduction through
	 * companySubtitle in that display order; contactDetails, companyHomepage, jobCount and
	 * offerLocation travel in the parcel but are not passed to the body. How a null or empty field
	 * comes out is decided by Utils.getHtmlStringForElement.
	 */
	public String toString() {
		
		// The class names in this style sheet match the second argument given to
		// Utils.getHtmlStringForElement below, so renaming one side means renaming the other. The
		// bck_detail.png background is a relative URL, resolved against whatever base the page is
		// loaded with.
		return "<html><head><style type='text/css'>" +
			".jobCount {" +
				"color:#0c2577;" +
				"font-weight:bold;" +
				"font-size:12px;" +
			"}" +
			
			".offerLocation {" +
				"color:#0c2577;" +
				"font-size:12px;" +
				"/*font-size:12px;*/" +
				"margin:0 0 10px 0;" +
			"}" +
			
			".testFrame {" +
				"padding:0;" +
				"background:#ffffff url(bck_detail.png) bottom left no-repeat;" +
			"}" +
				
			".description {" +
				"font-family:Verdana, Arial, Helvetica, sans-serif;" +
				"font-size:11px;" +
				"color:#444444;" +
				"line-height:15px;" +
				"margin:0;padding:0;" +
			"}" +
				
			".siption ul {padding:0;mg:3px 0 10px 0;" +
			"}" +
			
			".description li {" +
				"/*display: block;list-style:outside;padding:0 0 0 5px;margin:0 0 0 15px;*/" +
				"margin:0 0 0 15px;" +
			"}" +
			
			".listingIntroduction {" +
				"/*font-weight:bold;*//*font-style:italic;*/" +
				"margin:10px 0;" +
			"}" +
				
			".listingTitle {" +
				"background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAASMAAAADCAYAAADY%2B2mvAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAHxJREFUeNpi3LVrlzIDA4M1EB8F4vuurq7%2Fdu%2FezQRkKyKLA%2FE%2FIB4VH2HiuNIDqeKj4TmafgiJM0EZC6E0MwMEjIqPio%2BKj4rTVZw5Njb2C5BxDlpivVNWVv5%2F7949kMLPyOJA%2FB9qwKj4CBLHlR5IFR8Nz9H0Q0gcIMAAq0%2FG%2Fo%2B%2BjWsAAAAASUVORK5CYII%3D) top left repeat-x;" +
				"color:#0c2577;" +
				"font-weight:bold;" +
				"font-size:19px;" +
				"font-family:'Trebuchet MS', Verdana, Arial, Helvetica, sans-serif;" +
				"line-height:19px;" +
				"padding:10px 0 0 0;" +
				"margin:15px 0 10px 0;" +
			"}" +
				
			".listingSubtitle {" +
				"color:#0c2577;" +
				"font-family:'Trebuchet MS', Verdana, Arial, Helvetica, sans-serif;" +
				"/*font-weight:bold;*/" +
				"font-size:16px;" +
				"line-height:16px;" +
				"margin:5px 0 10px 0;" +
			"}" +
			
			".referenceNumber {" +
				"color:#4188ed;" +
				"margin:0 0 10px 0;" +
			"}" +
				
			".listingHeader1, .listingHeader2, .listingHeader3 {" +
				"color:#0c2577;" +
				"font-family:'Trebuchet MS', Verdana, Arial, Helvetica, sans-serif;" +
				"font-size:13px;" +
				"margin:0 0 5px 0;" +
			"}" +
		
			".listingContent1, .listingContent2, .listingContent3 {margin:0 0 12px 0;" +
			"}" +
				
			".companyName {" +
				"background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAASMAAAADCAYAAADY%2B2mvAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAHxJREFUeNpi3LVrlzIDA4M1EB8F4vuurq7%2Fdu%2FezQRkKyKLA%2FE%2FIB4VH2HiuNIDqeKj4TmafgiJM0EZC6E0MwMEjIqPio%2BKj4rTVZw5Njb2C5BxDlpivVNWVv5%2F7949kMLPyOJA%2FB9qwKj4CBLHlR5IFR8Nz9H0Q0gcIMAAq0%2FG%2Fo%2B%2BjWsAAAAASUVORK5CYII%3D) top left repeat-x;" +
				"font-weight:bold;" +
				"/*font-style:italic;*/" +
				"padding:5px 0;" +
			"}" +
				
			".listingClosingText {" +
				"margin:0 0 10px 0;" +
				"font-style:italic;" +
			"}" +
				
			".contactDetails {" +
				"margin:0 0 10px 0;" +
			"}" +
				
			".companyHomepage {" +
			"}" +
		"</style><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta name='viewport' content='width=device-width' /> <meta name='HandheldFriendly' content='True' /> </head><body><div class='testFrame'><div class='description'>" + 
		Utils.getHtmlStringForElement(getListingIntroduction(), "listingIntroduction") +
    	Utils.getHtmlStringForElement(getListingTitle(), "listingTitle") + 
    	Utils.getHtmlStringForElement(getListingSubtitle(), "listingSubtitle") +
    	Utils.getHtmlStringForElement(getReferenceNumber(), "referenceNumber") + 
    	Utils.getHtmlStringForElement(getListingHeader1(), "listingHeader1") +
    	Utils.getHtmlStringForElement(getListingContent1(), "listingContent1") +
    	Utils.getHtmlStringForElement(getListingHeader2(), "listingHeader2") +
    	Utils.getHtmlStringForElement(getListingContent2(), "listingContent2") + 
		Utils.getHtmlStringForElement(getListingHeader3(), "listingHeader3") +
		Utils.getHtmlStringForElement(getListingContent3(), "listingContent3") +
		Utils.getHtmlStringForElement(getListingClosingText(), "listingClosingText") +
		Utils.getHtmlStringForElement(getCompanyName(), "companyName") + 
		Utils.getHtmlStringForElement(getCompanySubtitle(), "companySubtitle") +
		"</body></html>";
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all seventeen fields in the order the Parcel constructor reads them; flags is not
	 * used. A new field must be added at the same position in both methods.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(listingIntroduction);
		dest.writeString(listingTitle);
		dest.writeString(listingSubtitle);
		dest.writeString(referenceNumber);
		dest.writeString(listingHeader1);
		dest.writeString(listingContent1);
		dest.writeString(listingHeader2);
		dest.writeString(listingContent2);
		dest.writeString(listingHeader3);
		dest.writeString(listingContent3);	
		dest.writeString(listingClosingText);
		dest.writeString(companyName);
		dest.writeString(companySubtitle);
		dest.writeString(contactDetails);
		dest.writeString(companyHomepage);
		dest.writeString(jobCount);
		dest.writeString(offerLocation);
	}

	/**
	 * Android's unparceling looks up this public static field by name; createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<OfferDetail> CREATOR = new Parcelable.Creator<OfferDetail>() {
		public OfferDetail createFromParcel(Parcel p) {
			return new OfferDetail(p);
		}
		
		public OfferDetail[] newArray(int size) {
			return new OfferDetail[size];
		}
	};

}
