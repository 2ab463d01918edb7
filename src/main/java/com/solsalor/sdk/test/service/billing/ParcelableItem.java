/*
 * Carries one item's id, type, price text, title, description, price in micros and currency code
 * between processes as a Parcelable, and can also be written with Java serialization. Equality and
 * ordering both use itemId alone, so two items with the same id are treated as one whatever their
 * other fields.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Container item class for the Flexion Simulation Service 
 */
public class ParcelableItem implements Parcelable, Comparable<ParcelableItem>, Serializable {
	
	/**
	 * Fixes the serialization version, so streams written by this class stay readable after
	 * compatible field changes. Changing it makes earlier streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public String itemId;
	public String typeStr;
	public String price;
	
	public String title;
	public String description;
	public Long priceAmountMicros;
	public String priceCurrencyCode;

	public ParcelableItem() {}
	
    /**
     * Used by createTypedArrayList on both sides of FlexionSdkTestBillingApi to rebuild items from
     * a parcel.
     */
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
        @Override
		public ParcelableItem createFromParcel(Parcel parcel) {
        	return new ParcelableItem(parcel);
        }

        @Override
		public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
    
    private ParcelableItem(Parcel parcel) {
        readFromParcel(parcel);
    }
    
    @Override
	public int describeContents() {
        return 0;
    }
    
    /**
     * Fields go out in a fixed order that readFromParcel must repeat exactly. Reordering one side
     * shifts every later field, so swapping two writes would, for example, put the title text into
     * price.
     */
    @Override
	public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeString(this.itemId);
    	parcel.writeString(this.typeStr);
    	parcel.writeString(this.price);
    	parcel.writeString(this.title);
    	parcel.writeString(this.description);
    	parcel.writeLong(this.priceAmountMicros);
    	parcel.writeString(this.priceCurrencyCode);
    }
    
    private void readFromParcel(Parcel parcel) {
    	this.itemId = parcel.readString();
    	this.typeStr = parcel.readString();
    	this.price = parcel.readString();
    	this.title = parcel.readString();
    	this.description = parcel.readString();
    	this.priceAmountMicros = parcel.readLong();
    	this.priceCurrencyCode = parcel.readString();
    }
    
    @Override
	public String toString() {
    	return "Item ["
    			+ "itemId=" + itemId + ", "
				+ "typeStr=" + this.typeStr + ", "
				+ "price=" + this.price + ", "
				+ "title=" + this.title + ", "
				+ "description=" + this.description + ", "
				+ "priceAmountMicros=" + this.priceAmountMicros + ", "
				+ "priceCurrencyCode=" + this.priceCurrencyCode + "]";
    }
    
    @Override
	public boolean equals(Object anotherItem) {
    	ParcelableItem castedItem = (ParcelableItem) anotherItem;
    	
    	return this == castedItem || this.itemId.equals(castedItem.itemId);
    }

    @Override
	public int compareTo(ParcelableItem anotherItem) {
    	return this.itemId.compareTo(anotherItem.itemId);
	}
    					
}
