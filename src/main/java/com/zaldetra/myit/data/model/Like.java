/*
 * Holds who created a like (an id, a type and a first and last name) on top of the BaseItem
 * fields, and lets it travel through an Android Parcel. The Parcel constructor and writeToParcel
 * must handle the superclass part first and then the four strings in the same order. If the two
 * orders differ at any point, every field after that point reads the wrong value.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Like extends BaseItem implements Parcelable {
    private String createdByType;
    private String createdById;
    private String createdByLastName;
    private String createdByFirstName;

    /**
     * Rebuilds a like from a Parcel for CREATOR. The reads follow the write order in writeToParcel
     * exactly.
     */
    protected Like(Parcel in) {
        super(in);
        createdByType = in.readString();
        createdById = in.readString();
        createdByLastName = in.readString();
        createdByFirstName = in.readString();
    }

    /**
     * Creates an empty like that callers fill in through the setters.
     */
    public Like() {
    }

    public static final Creator<Like> CREATOR = new Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel in) {
            return new Like(in);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(createdByType);
        dest.writeString(createdById);
        dest.writeString(createdByLastName);
        dest.writeString(createdByFirstName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreatedByType() {
        return createdByType;
    }

    public String getCreatedById() {
        return createdById;
    }


    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByLastName(String createdByLastName) {
        this.createdByLastName = createdByLastName;
    }

    public void setCreatedByFirstName(String createdByFirstName) {
        this.createdByFirstName = createdByFirstName;
    }
}
