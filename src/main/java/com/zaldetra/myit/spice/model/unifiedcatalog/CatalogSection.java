/*
 * Holds one catalog section: identity, source, title, display settings, counters, timestamps, its
 * CatalogSectionItem entries and its LocalizationItem values. Most fields have no setter, so
 * values come from Gson in CatalogJsonParser or from the Parcel constructor. writeToParcel and
 * readFromParcel must keep the same field order because the parcel carries no field names.
 * Equality and hashing depend only on id.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog section holding a list of {@link CatalogSectionItem}
 */
public class CatalogSection implements Parcelable, Catalogable {

    /**
     * Enum describing the user properties by which items are collected
     */
    public enum CollectingType {
        /**
         * This is the only value. The field is parceled through serialization, so a null
         * collectingType comes back as null after a round trip.
         */
        FAVORITE
    }

    private String tenantId;
    private String id;
    private CatalogSourceType sourceType;
    private String title;
    private List<CatalogSectionItem> items;

    private CatalogDisplayType displayType;

    private int orderNumber;
    private int totalItemCount;

    private long createDate;
    private long modifiedDate;
    private String externalId;
    private List<LocalizationItem> localizedValues;
    private CollectingType collectingType;

    public String getTenantId() {
        return tenantId;
    }

    public String getId() {
        return id;
    }

    public CatalogSourceType getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CatalogSectionItem> getItems() {
        return items;
    }

    public CatalogDisplayType getDisplayType() {
        // A missing display type, as when the JSON omits it, is replaced by REGULAR and stored, so
        // later calls and writeToParcel see REGULAR rather than null.
        if (displayType == null) {
            displayType = CatalogDisplayType.REGULAR;
        }
        return displayType;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getExternalId() {
        return externalId;
    }

    public List<LocalizationItem> getLocalizedValues() {
        return localizedValues;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setDisplayType(CatalogDisplayType displayType) {
        this.displayType = displayType;
    }

    public void setSourceType(CatalogSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setItems(List<CatalogSectionItem> items) {
        this.items = items;
    }

    public CollectingType getCollectingType() {
        return collectingType;
    }

    //
    // region Parcelable
    //
    public CatalogSection() {
    }

    public CatalogSection(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Field order here is the wire format. readFromParcel reads in exactly this order, so a new
     * field must go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tenantId);
        dest.writeString(id);
        dest.writeSerializable(sourceType);
        dest.writeString(title);
        dest.writeTypedList(items);
        dest.writeSerializable(displayType);
        dest.writeInt(orderNumber);
        dest.writeInt(totalItemCount);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
        dest.writeString(externalId);
        dest.writeTypedList(localizedValues);
        dest.writeSerializable(collectingType);
    }

    private void readFromParcel(Parcel source) {
        tenantId = source.readString();
        id = source.readString();
        sourceType = (CatalogSourceType) source.readSerializable();
        title = source.readString();
        // A fresh list is needed because readTypedList fills an existing list. A null list written
        // by writeTypedList comes back as an empty list, not null.
        items = new ArrayList<>();
        source.readTypedList(items, CatalogSectionItem.CREATOR);
        // This reads the raw value without the REGULAR default; getDisplayType applies that
        // default lazily.
        displayType = (CatalogDisplayType) source.readSerializable();
        orderNumber = source.readInt();
        totalItemCount = source.readInt();
        createDate = source.readLong();
        modifiedDate = source.readLong();
        externalId = source.readString();
        localizedValues = new ArrayList<>();
        source.readTypedList(localizedValues, LocalizationItem.CREATOR);
        collectingType = (CollectingType) source.readSerializable();
    }

    public static final Creator<CatalogSection> CREATOR = new Creator<CatalogSection>() {

        @Override
        public CatalogSection createFromParcel(Parcel source) {
            return new CatalogSection(source);
        }

        @Override
        public CatalogSection[] newArray(int size) {
            return new CatalogSection[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof CatalogSection)) {
            return false;
        }

        CatalogSection that = (CatalogSection) o;

        // A section without an id is equal only to itself through the identity check above, so two
        // distinct sections that both lack an id are unequal.
        if (TextUtils.isEmpty(that.getId())) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return that.getId().equals(id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. Sections that are equal under equals share a non-empty id, so
        // they also share this hash.
        return id != null ? id.hashCode() : 0;
    }
}
