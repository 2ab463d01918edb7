/*
 * Carries one purchase's type, order id, item id, time, state, developer payload and token between
 * processes as a Parcelable, and can also be written with Java serialization. The time crosses the
 * parcel as text in DATE_FORMATTER's pattern. Equality uses the token, while ordering uses the
 * purchase time.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Container item class for the Flexion Simulation Service
 */
public class ParcelablePurchase implements Parcelable, Comparable<ParcelablePurchase>, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The pattern keeps whole seconds, so a time of 10:15:30.250 arrives as 10:15:30.000 on the
	 * other side. Formatting and parsing use this process's default time zone.
	 */
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
	
	public String typeStr;
	public String orderId;
	public String itemId;
	public Date purchaseTime;
	public String stateStr;
	public String devPayload;
	public String token;

	public ParcelablePurchase() {}
	
    public static final Parcelable.Creator<ParcelablePurchase> CREATOR = new Parcelable.Creator<ParcelablePurchase>() {
        @Override
		public ParcelablePurchase createFromParcel(Parcel parcel) {
        	return new ParcelablePurchase(parcel);
        }

        @Override
		public ParcelablePurchase[] newArray(int size) {
            return new ParcelablePurchase[size];
        }
    };
    
    private ParcelablePurchase(Parcel parcel) {
        readFromParcel(parcel);
    }
    
    @Override
	public int describeContents() {
        return 0;
    }
    
    @Override
	public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeString(this.typeStr);
    	parcel.writeString(this.orderId);
    	parcel.writeString(this.itemId);
    	// A null time is sent as a null string.
    	parcel.writeString(this.purchaseTime != null ? DATE_FORMATTER.format(this.purchaseTime) : null);
    	parcel.writeString(this.stateStr);
    	parcel.writeString(this.devPayload);
    	parcel.writeString(this.token);
    }
    
    private void readFromParcel(Parcel parcel) {
    	this.typeStr = parcel.readString();
    	this.orderId = parcel.readString();
    	this.itemId = parcel.readString();
    	// readString is called before parse can fail, so its slot is consumed either way and the
    	// later fields stay aligned. A null or malformed string leaves purchaseTime null after the
    	// stack trace is printed.
    	try {
			this.purchaseTime = DATE_FORMATTER.parse(parcel.readString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	this.stateStr = parcel.readString();
    	this.devPayload = parcel.readString();
    	this.token = parcel.readString();
    }
    
    @Override
	public String toString() {
    	return "{"
    			+ "Purchase type:" + this.typeStr + ", "
				+ "orderId:" + this.orderId + ", "
				+ "itemId:" + this.itemId + ", "
				+ "state:" + this.stateStr + ", "
				+ "developerPayload:" + this.devPayload + ", "
				+ "token:" + this.token + ", "
				+ "purchaseTime:" + DATE_FORMATTER.format(this.purchaseTime) + "}";
    }
    
    @Override
	public boolean equals(Object anotherPurchase) {
		ParcelablePurchase castedPurchase = (ParcelablePurchase) anotherPurchase;
		
    	return this == castedPurchase || this.token.equals(castedPurchase.token);
    }

    /**
     * Orders by purchase time, earliest first. Because equals compares tokens, compareTo returning
     * 0 does not mean the two purchases are equal.
     */
    @Override
	public int compareTo(ParcelablePurchase anotherPurchase) {
    	return this.purchaseTime.compareTo(anotherPurchase.purchaseTime);
	}
    					
}
