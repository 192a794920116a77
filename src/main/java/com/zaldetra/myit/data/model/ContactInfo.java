/*
 * Describes one contact entry by name, type, URL, usage type and note, built on PreferencesBase's
 * fields and parcelled so it can be passed between Android components. The Parcel constructor and
 * writeToParcel both let PreferencesBase handle its part first, then move the five strings in the
 * same order. Changing one side without the other misaligns every later read.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.settings.PreferencesBase;

/**
 * "Contact Info" model.
 */
public class ContactInfo extends PreferencesBase implements Parcelable {

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    /**
     * All five fields are plain strings, so any of them may be null, and writeString with
     * readString carries that null through unchanged.
     */
    private String note;
    private String name;
    private String contactType;
    private String url;
    private String usageType;

    protected ContactInfo(Parcel in) {
        super(in);

        note = in.readString();
        name = in.readString();
        contactType = in.readString();
        url = in.readString();
        usageType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(note);
        dest.writeString(name);
        dest.writeString(contactType);
        dest.writeString(url);
        dest.writeString(usageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters

    public String getNote() {
        return note;
    }

    public String getName() {
        return name;
    }

    public String getContactType() {
        return contactType;
    }

    public String getUrl() {
        return url;
    }

    public String getUsageType() {
        return usageType;
    }
}
