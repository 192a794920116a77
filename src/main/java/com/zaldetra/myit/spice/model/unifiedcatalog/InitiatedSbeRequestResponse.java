/*
 * Holds a single request id string and parcels it as that one value, which is written and read at
 * the same position.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * An object that holds information about initiated request in backoffice.
 *
 */
public class InitiatedSbeRequestResponse implements Parcelable {

    /**
     * There is no setter, so the value arrives only through the parcel constructor or through
     * reflection.
     */
    private String requestId;
    
    /**
     * 
     * Default constructor
     */
    public InitiatedSbeRequestResponse() {
        
    }
    
    /**
     * Protected so subclasses can reuse it, while CREATOR is the public path. A null id written by
     * writeString reads back as null.
     */
    protected InitiatedSbeRequestResponse(Parcel parcel) {
        this.requestId = parcel.readString();
    }
    
    /**
     * 
     * @return request id
     */
    public String getRequestId() {
        return requestId;
    }
    
    
    public static final Creator<InitiatedSbeRequestResponse> CREATOR = new Creator<InitiatedSbeRequestResponse>() {

        @Override
        public InitiatedSbeRequestResponse createFromParcel(Parcel source) {
            return new InitiatedSbeRequestResponse(source);
        }

        @Override
        public InitiatedSbeRequestResponse[] newArray(int size) {
            return new InitiatedSbeRequestResponse[size];
        }
        
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
    }

    
}
