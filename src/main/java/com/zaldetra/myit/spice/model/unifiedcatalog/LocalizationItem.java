/*
 * Holds one localized name/value pair for a locale, with its tenant and timestamps, and parcels
 * all seven fields in a fixed order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Localization item, part of collection of {@link CatalogSection}
 */
public class LocalizationItem implements Parcelable {
    private String id;
    private String tenantId;
    private String locale;
    private String name;
    private String value;
    private long createDate;
    private long modifiedDate;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the private constructor field by field. createDate and modifiedDate
     * are raw longs whose units the code does not fix.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tenantId);
        dest.writeString(locale);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
    }

    /**
     * The only constructor is private and reads from a parcel. Apart from CREATOR, instances
     * therefore come from reflection, as when Gson builds a CatalogSection's localizedValues.
     */
    private LocalizationItem(Parcel source) {
        id = source.readString();
        tenantId = source.readString();
        locale = source.readString();
        name = source.readString();
        value = source.readString();
        createDate = source.readLong();
        modifiedDate = source.readLong();
    }

    public static Creator<LocalizationItem> CREATOR = new Creator<LocalizationItem>() {

        @Override
        public LocalizationItem createFromParcel(Parcel source) {
            return new LocalizationItem(source);
        }

        @Override
        public LocalizationItem[] newArray(int size) {
            return new LocalizationItem[size];
        }
    };
}
