/*
 * Parcelable holder for organization, department and company name strings, written to and read
 * from a Parcel in one fixed order.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class Organization implements Parcelable {

    private String organization;
    private String department;
    private String companyName;

    /**
     * The read order must match writeToParcel: organization, department, companyName. A mismatch
     * shifts values between fields silently.
     */
    protected Organization(Parcel in) {
        organization = in.readString();
        department = in.readString();
        companyName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organization);
        dest.writeString(department);
        dest.writeString(companyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name and builds each instance from the Parcel
     * constructor.
     */
    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
