/*
 * Holds a list of Offers together with a total result count, which is set separately from the
 * list, and passes both through a Parcel. The list is written with writeList and read back with
 * readArrayList using Offer's class loader, so each entry is rebuilt through Offer.CREATOR.
 */
package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OfferCollection implements Parcelable {

	private ArrayList<Offer> offers;
	private int iResultsCount;


	public OfferCollection() {
		offers = new ArrayList<Offer>();
		iResultsCount = 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.offers);
		dest.writeInt(this.iResultsCount);
	}

	private OfferCollection(Parcel source) {
		this.offers = source.readArrayList(Offer.class.getClassLoader());
		this.iResultsCount = source.readInt();
	}

	public void addOffer(Offer Offer) {
		this.offers.add(Offer);
	}

    /**
     * Appends the other collection's offers in order, by reference, without copying its result
     * count; a null argument throws NullPointerException.
     */
    public void addOffers(OfferCollection _offersCollection) {
        for(int i=0;i<_offersCollection.getOffers().size();i++){
            this.addOffer(_offersCollection.getOffers().get(i));
        }
    }

	
	/**
	 * Returns the internal list itself, so changes made through it alter this collection.
	 */
	public ArrayList<Offer> getOffers() {
		return this.offers;
	}

	public int getResultsCount(){
        return this.iResultsCount;
    }

    public void setResultsCount(int _iResultsCount){
        this.iResultsCount = _iResultsCount;
    }

	public static final Parcelable.Creator<OfferCollection> CREATOR = new Parcelable.Creator<OfferCollection>() {

		@Override
		public OfferCollection createFromParcel(Parcel source) {
			return new OfferCollection(source);
		}

		@Override
		public OfferCollection[] newArray(int size) {
			return new OfferCollection[size];
		}

	};

}
