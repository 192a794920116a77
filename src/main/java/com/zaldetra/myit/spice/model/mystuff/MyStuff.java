/*
 * Parcelable model of a collection of catalog items, with its title, image, order number, dates
 * and counts. Every field is a string except the item list and the int total. The Parcel
 * constructor and writeToParcel walk the fields in one shared order, with the item list in the
 * middle, and CREATOR uses that constructor to rebuild instances. The no-arg constructor leaves
 * every field at its default for the setters to fill.
 */
package com.zaldetra.myit.spice.model.mystuff;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences unused-member warnings for this class's fields and accessors.
 */
@SuppressWarnings("unused")
public class MyStuff implements Parcelable {

    // Details
    private String bucketSize;
    private String collectingType;
    private String createDate;
    private String displayType;
    private String externalId;
    private String id;
    private String imageUrl;
    /**
     * Catalog items carried with this entry, parcelled as a typed list of CatalogSectionItem.
     */
    private List<CatalogSectionItem> items;
    private String localizedValues;
    private String modifiedDate;
    private String orderNumber;
    private String sourceType;
    private String tenantId;
    private String title;
    /**
     * Kept separately from items; nothing in this class keeps it equal to items.size().
     */
    private int totalItemCount;

    /**
     * Leaves every reference null and totalItemCount at zero until the setters run.
     */
    public MyStuff() {
    }

    /**
     * Reads seven strings, then the item list, then six strings, then the int, in the same order
     * writeToParcel writes them. A change to the order in one method must be mirrored in the
     * other, or values land in the wrong fields.
     */
    public MyStuff(Parcel in) {
        bucketSize = in.readString();
        collectingType = in.readString();
        createDate = in.readString();
        displayType = in.readString();
        externalId = in.readString();
        id = in.readString();
        imageUrl = in.readString();
        // readTypedList fills an existing list rather than returning one, so a fresh list is
        // needed here. It also means items is never null after unparcelling.
        items = new ArrayList<>();
        // Each element is rebuilt by CatalogSectionItem.CREATOR, mirroring writeTypedList below.
        in.readTypedList(items, CatalogSectionItem.CREATOR);
        localizedValues = in.readString();
        modifiedDate = in.readString();
        orderNumber = in.readString();
        sourceType = in.readString();
        tenantId = in.readString();
        title = in.readString();
        totalItemCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketSize);
        dest.writeString(collectingType);
        dest.writeString(createDate);
        dest.writeString(displayType);
        dest.writeString(externalId);
        dest.writeString(id);
        dest.writeString(imageUrl);
        // Writes the list length followed by each item's own parcel data, which readTypedList in
        // the constructor reads back.
        dest.writeTypedList(items);
        dest.writeString(localizedValues);
        dest.writeString(modifiedDate);
        dest.writeString(orderNumber);
        dest.writeString(sourceType);
        dest.writeString(tenantId);
        dest.writeString(title);
        dest.writeInt(totalItemCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this static field by name. createFromParcel delegates to the Parcel
     * constructor, and newArray creates typed arrays.
     */
    public static final Creator<MyStuff> CREATOR = new Creator<MyStuff>() {
        @Override
        public MyStuff createFromParcel(Parcel in) {
            return new MyStuff(in);
        }

        @Override
        public MyStuff[] newArray(int size) {
            return new MyStuff[size];
        }
    };

    // Getter and Setter Methods

    public String getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize(String bucketSize) {
        this.bucketSize = bucketSize;
    }

    public String getCollectingType() {
        return this.collectingType;
    }

    public void setCollectingType(String collectingType) {
        this.collectingType = collectingType;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the live list, so a caller's changes alter this object.
     */
    public List<CatalogSectionItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list by reference, so this object and the caller share it.
     */
    public void setItems(List<CatalogSectionItem> items) {
        this.items = items;
    }

    public String getLocalizedValues() {
        return localizedValues;
    }

    public void setLocalizedValues(String localizedValues) {
        this.localizedValues = localizedValues;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

}
