/*
 * Holds a user's profile: identity and name fields, tenant and profile type, status and a deleted
 * flag, locale, thumbnail, description, extra data and check-in details, all exposed only through
 * getters. It can be passed between Android components as a Parcel. writeToParcel and the
 * protected Parcel constructor handle all sixteen fields in one fixed order, which differs from
 * the order they are declared in. CREATOR calls that constructor when unpacking.
 */
package com.zaldetra.myit.spice.model.generalinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {

    private String tenantId;
    private String elementId;
    private String profileType;
    private String firstName;
    private String lastName;
    private String displayName;
    private String description;
    private String locale;
    private String thumbnail;
    private String locationId;
    private String checkinId;
    private String checkinNote;
    private String checkinType;
    private String status;
    private boolean deleted;
    private String extraData;

    /**
     * Reads fields in the sequence writeToParcel writes them, not in declaration order. Inserting
     * or moving a read here without the matching write shifts every later value into the wrong
     * field, for example tenantId would receive profileType.
     */
    protected UserProfile(Parcel in) {
        this.elementId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.displayName = in.readString();
        this.tenantId = in.readString();
        this.profileType = in.readString();
        this.status = in.readString();
        // The flag travels as one byte, and any nonzero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        this.deleted = in.readByte()!=0;
        this.extraData = in.readString();
        this.thumbnail = in.readString();
        this.locale = in.readString();
        this.description = in.readString();
        this.locationId = in.readString();
        this.checkinId = in.readString();
        this.checkinNote = in.readString();
        this.checkinType = in.readString();
    }

    /**
     * Leaves every string null and deleted false. The class has no setters, so nothing here
     * changes those values afterwards.
     */
    public UserProfile() {}

    public String getElementId() {
        return elementId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getProfileType() {
        return profileType;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLocale() {
        return locale;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getCheckinId() {
        return checkinId;
    }

    public String getCheckinNote() {
        return checkinNote;
    }

    public String getCheckinType() {
        return checkinType;
    }

    /**
     * Every field is written as a string except deleted. Sequence matters: each write lines up
     * with the read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.elementId);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.displayName);
        parcel.writeString(this.tenantId);
        parcel.writeString(this.profileType);
        parcel.writeString(this.status);
        // Stores the flag as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte)(this.deleted ? 1:0));
        parcel.writeString(this.extraData);
        parcel.writeString(this.thumbnail);
        parcel.writeString(this.locale);
        parcel.writeString(this.description);
        parcel.writeString(this.locationId);
        parcel.writeString(this.checkinId);
        parcel.writeString(this.checkinNote);
        parcel.writeString(this.checkinType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a UserProfile through the protected Parcel constructor and allocates typed arrays
     * of the requested length for Parcel readers.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>(){

        @Override
        public UserProfile createFromParcel(Parcel parcel) {
            return new UserProfile(parcel);
        }

        @Override
        public UserProfile[] newArray(int i) {
            return new UserProfile[i];
        }
    };
}
