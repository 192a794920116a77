/*
 * Carries a list of RequestItem entries with a sync time, data source name and match count, and
 * can be sent through an Android Parcel. The Parcel constructor reads the four values in the same
 * order that writeToParcel writes them. The list is read into the instance's own ArrayList rather
 * than into a newly created one.
 */
package com.zaldetra.myit.spice.model.generalinformation;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.unifiedcatalog.RequestItem;

import java.util.ArrayList;
import java.util.List;

public class RequestForPrivileges implements Parcelable {
    /**
     * Initialized here because the Parcel constructor calls readTypedList, which adds into this
     * existing list and needs it to be non-null. The field initializer runs before the constructor
     * body.
     */
    private List<RequestItem> items = new ArrayList<RequestItem>();
    private long syncTime;
    private String dataSourceName;
    private int numMatch;

    public RequestForPrivileges(Parcel source) {
        source.readTypedList(this.items, RequestItem.CREATOR);
        this.syncTime = source.readLong();
        this.dataSourceName = source.readString();
        this.numMatch = source.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, followed by syncTime, dataSourceName and numMatch, and the Parcel
        // constructor reads them back in that same order.
        dest.writeTypedList(this.items);
        dest.writeLong(this.syncTime);
        dest.writeString(this.dataSourceName);
        dest.writeInt(this.numMatch);
    }

    public static final Parcelable.Creator<RequestForPrivileges> CREATOR = new Parcelable.Creator<RequestForPrivileges>() {
        @Override
        public RequestForPrivileges createFromParcel(Parcel source) {
            return new RequestForPrivileges(source);
        }

        @Override
        public RequestForPrivileges[] newArray(int size) {
            return new RequestForPrivileges[size];
        }
    };

    public List<RequestItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setItems(List<RequestItem> items) {
        this.items = items;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public int getNumMatch() {
        return numMatch;
    }

    public void setNumMatch(int numMatch) {
        this.numMatch = numMatch;
    }

}
