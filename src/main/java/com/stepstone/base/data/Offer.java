/*
 * Describes one job offer: its id, company and logo, title, language, city, location with map
 * zoom, distance, details, categories, statute, date, offer type, URLs, HTML content and site
 * country. Every field starts with a non-null default. The whole object is written to and rebuilt
 * from a Parcel field by field in one fixed order. The nested Columns class names the database
 * columns for favorite offers, and no entry there is named after location, zoom, distance,
 * categories, statute, the Twitter URL or the HTML content.
 */
package com.stepstone.base.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.stepstone.base.Static.Static;

public class Offer implements Parcelable {

	public static class Columns implements BaseColumns {
		/**
		 * Redeclares _ID with the same "_id" value, which hides the one inherited from
		 * BaseColumns.
		 */
		public static final String _ID = "_id";

		/**
		 * Each name's position here is its index in a cursor queried with this projection,
		 * starting with _ID at 0.
		 */
		public static final String[] FAVORITES_QUERY_COLUMNS = {
			_ID,
            Columns.OFFER_ID,
            Columns.COMPANY_IMAGE_URL,
			Columns.NAME,
			Columns.COMPANY,
			Columns.CITY,
			Columns.DATE,
			Columns.DESCRIPTION,
            Columns.DETAIL_URL,
            Columns.OFFER_TYPE,
            Columns.SITECOUNTRY};

		/**
		 * Sorts rows by _id from highest to lowest.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        public static final String LIMIT_1 = "LIMIT 1";

        public static final String OFFER_ID = "offer_id";
		public static final String COMPANY_IMAGE_URL = "companyImageUrl";
		public static final String NAME = "name";
		public static final String COMPANY = "company";
		public static final String CITY = "city";
		public static final String DATE = "date";
		public static final String DESCRIPTION = "description";
        public static final String DETAIL_URL = "detailURL";
        public static final String OFFER_TYPE = "offerType";
        public static final String SITECOUNTRY = "sitecountry";

	}

	// fields
	private int offerId = 0;
	private String sCompanyLogo = "";
	private String sJobTitle = "";
	private String sCompanyName = "";
    private String sLanguage = "";
    private String sCity = "";
    /**
     * An empty provider string gives a Location at latitude and longitude 0 until setLocation
     * replaces it.
     */
    private Location oLocation = new Location("");
    /**
     * Starts at Static.MAP_DEFAULT_ZOOM_LEVEL, which is 12.
     */
    private int zoomLevel = Static.MAP_DEFAULT_ZOOM_LEVEL;
    private String sDistance = "";
    private String sJobDetails = "";
    private String sCategories = "";
    private String sStatute = "";
    private String sDate = "";
    private String sOfferType = "";
    private String sDetailURL = "";
    private String sTwitterUrl = "";
    private String sHtmlContent = "";

    private String sitecountry = "";

	public Offer() {
    }
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a new field must be added at the
	 * same position in both methods.
	 */
	public Offer(Parcel source) {
		this.offerId = source.readInt();
		this.sCompanyLogo = source.readString();
		this.sJobTitle = source.readString();
		this.sCompanyName = source.readString();
        this.sLanguage = source.readString();
        this.sCity = source.readString();
        // Location is itself Parcelable and is read here with this class's loader, matching the
        // writeParcelable call below.
        this.oLocation = source.readParcelable(this.getClass().getClassLoader());
        this.zoomLevel = source.readInt();
        this.sDistance = source.readString();
        this.sJobDetails = source.readString();
        this.sCategories = source.readString();
        this.sStatute = source.readString();
        this.sDate = source.readString();
        this.sOfferType = source.readString();
        this.sDetailURL = source.readString();
        this.sTwitterUrl = source.readString();
        this.sHtmlContent = source.readString();
        this.sitecountry = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.offerId);
		dest.writeString(this.sCompanyLogo);
		dest.writeString(this.sJobTitle);
		dest.writeString(this.sCompanyName);
        dest.writeString(this.sLanguage);
        dest.writeString(this.sCity);
        // writeParcelable also records the class name so readParcelable can rebuild the Location,
        // and a null location is written as a null marker, so setLocation(null) survives the round
        // trip as null.
        dest.writeParcelable(this.oLocation, flags);
        dest.writeInt(this.zoomLevel);
        dest.writeString(this.sDistance);
        dest.writeString(this.sJobDetails);
        dest.writeString(this.sCategories);
        dest.writeString(this.sStatute);
        dest.writeString(this.sDate);
        dest.writeString(this.sOfferType);
        dest.writeString(this.sDetailURL);
        dest.writeString(this.sTwitterUrl);
        dest.writeString(this.sHtmlContent);
        dest.writeString(this.sitecountry);
	}

    public String getSitecountry() {
        return sitecountry;
    }

    public void setSitecountry(String sitecountry) {
        this.sitecountry = sitecountry;
    }

    public int getOfferId() {
		return offerId;
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public String getCompanyLogo() {
		return sCompanyLogo;
	}

	public void setCompanyLogo(String sCompanyLogo) {
		this.sCompanyLogo = sCompanyLogo;
	}

	public String getJobTitle() {
		return sJobTitle;
	}

	public void setJobTitle(String sJobTitle) {
		this.sJobTitle = sJobTitle;
	}

	public String getCompanyName() {
		return sCompanyName;
	}

	public void setCompanyName(String sCompanyName) {
		this.sCompanyName = sCompanyName;
	}

	public String getCity() {
		return sCity;
	}

	public void setCity(String sCity) {
		this.sCity = sCity;
	}

    public String getDistance() {
        return sDistance;
    }

    public void setDistance(String sDistance) {
        this.sDistance = sDistance;
    }

    public String getJobDetails() {
        return sJobDetails;
    }

    public void setJobDetails(String sJobDetails) {
        this.sJobDetails = sJobDetails;
    }

    public String getCategories() {
        return sCategories;
    }

    public void setCategories(String sCategories) {
        this.sCategories = sCategories;
    }

    public String getDetailURL() {
        return sDetailURL;
    }

    public void setDetailURL(String sDetailURL) {
        this.sDetailURL = sDetailURL;
    }

    public String getDate() {
        return sDate;
    }

    public void setDate(String sDate) {
        this.sDate = sDate;
    }

    public Location getLocation() {
        return oLocation;
    }

    /**
     * Accepts null; writeToParcel handles it, but getLocation then returns null instead of the
     * default Location.
     */
    public void setLocation(Location oLocation) {
        this.oLocation = oLocation;
    }

    public String getLanguage() {
        return sLanguage;
    }

    public void setLanguage(String sLanguage) {
        this.sLanguage = sLanguage;
    }

    public String getStatute() {
        return sStatute;
    }

    public void setStatute(String sStatute) {
        this.sStatute = sStatute;
    }

    public String getOfferType() {
        return sOfferType;
    }

    public void setOfferType(String sOfferType) {
        this.sOfferType = sOfferType;
    }

    public String getTwitterUrl() {
        return sTwitterUrl;
    }

    public void setTwitterUrl(String sTwitterUrl) {
        this.sTwitterUrl = sTwitterUrl;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getHtmlContent() {
        return sHtmlContent;
    }

    public void setHtmlContent(String sHtmlContent) {
        this.sHtmlContent = sHtmlContent;
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>(){

			@Override
			public Offer createFromParcel(Parcel source) {
				return new Offer(source);
			}

			@Override
			public Offer[] newArray(int size) {
				return new Offer[size];
			}
			
	};
}
