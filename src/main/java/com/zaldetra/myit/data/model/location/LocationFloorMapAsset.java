/*
 * Describes one asset placed on a floor map, with position, ownership, contact, tag and status
 * data, and carries it through an Android Parcel. The parcel constructor reads the base class's
 * fields through super, then eighteen fields of its own, in exactly the order writeToParcel emits
 * them. CREATOR hands incoming parcels to that constructor. Every one of the eighteen fields has a
 * getter and a setter, and the nested ExtraProperty type plays no part in the parcel stream.
 */
package com.zaldetra.myit.data.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.NameDescriptionBaseItem;

public class LocationFloorMapAsset extends NameDescriptionBaseItem implements Parcelable {

    private String      floorMapId;
    private double      yPos;
    private String      qrCodeData;
    private String      assetTypeId;
    private String      externalId;
    /**
     * The parcel order follows this declaration order, so yPos goes second and xPos sixth rather
     * than side by side.
     */
    private double      xPos;
    private String      ownerId;
    private String      parentId;
    private String      desc2;
    private String      metaData;
    private String      desc3;
    private String      phone;
    private String      locationId;
    private String      ownerUserId;
    private String      tag;
    private int         assetStatus;
    private String      email;
    private String      metaDataJson;

    public LocationFloorMapAsset() {

    }

    /**
     * Protected, so subclasses can chain their own parcel reading after it. A Parcel carries no
     * field names, so each read must match the write at the same position. Swapping the readDouble
     * calls for yPos and xPos would still compile and run, but it would silently mirror the
     * asset's position.
     */
    protected LocationFloorMapAsset(Parcel in) {
        super(in);
        floorMapId = in.readString();
        yPos = in.readDouble();
        qrCodeData = in.readString();
        assetTypeId = in.readString();
        externalId = in.readString();
        xPos = in.readDouble();
        ownerId = in.readString();
        parentId = in.readString();
        desc2 = in.readString();
        metaData = in.readString();
        desc3 = in.readString();
        phone = in.readString();
        locationId = in.readString();
        ownerUserId = in.readString();
        tag = in.readString();
        assetStatus = in.readInt();
        email = in.readString();
        metaDataJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the parcel constructor calls super(in) before it reads
        // anything else.
        super.writeToParcel(dest, flags);
        dest.writeString(floorMapId);
        dest.writeDouble(yPos);
        dest.writeString(qrCodeData);
        dest.writeString(assetTypeId);
        dest.writeString(externalId);
        dest.writeDouble(xPos);
        dest.writeString(ownerId);
        dest.writeString(parentId);
        dest.writeString(desc2);
        dest.writeString(metaData);
        dest.writeString(desc3);
        dest.writeString(phone);
        dest.writeString(locationId);
        dest.writeString(ownerUserId);
        dest.writeString(tag);
        // assetStatus is the only int among these fields. Reading a different type at this slot
        // would throw every later field out of line.
        dest.writeInt(assetStatus);
        dest.writeString(email);
        dest.writeString(metaDataJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this public static field by the name CREATOR when it unparcels. newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<LocationFloorMapAsset> CREATOR = new Parcelable.Creator<LocationFloorMapAsset>() {
        @Override
        public LocationFloorMapAsset createFromParcel(Parcel in) {
            return new LocationFloorMapAsset(in);
        }

        @Override
        public LocationFloorMapAsset[] newArray(int size) {
            return new LocationFloorMapAsset[size];
        }
    };

    public String getFloorMapId() {
        return floorMapId;
    }

    public double getYPos() {
        return yPos;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }

    public String getAssetTypeId() {
        return assetTypeId;
    }

    public String getExternalId() {
        return externalId;
    }

    public double getXPos() {
        return xPos;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getDesc3() {
        return desc3;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public String getTag() {
        return tag;
    }

    public int getAssetStatus() {
        return assetStatus;
    }

    public String getEmail() {
        return email;
    }

    public void setFloorMapId(String floorMapId) {
        this.floorMapId = floorMapId;
    }

    /**
     * The lower-case y in this name differs from getYPos, but both work on the same field, as do
     * setxPos and getXPos.
     */
    public void setyPos(double yPos) {
        this.yPos = yPos;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    public void setAssetTypeId(String assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setxPos(double xPos) {
        this.xPos = xPos;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAssetStatus(int assetStatus) {
        this.assetStatus = assetStatus;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMetaDataJson() {
        return metaDataJson;
    }

    public void setMetaDataJson(String metaDataJson) {
        this.metaDataJson = metaDataJson;
    }

    /**
     * This is an inner class, not a static one, so each instance needs an enclosing
     * LocationFloorMapAsset to be created. Its three public fields are plain data, and this class
     * neither parcels them nor uses them.
     */
    public class ExtraProperty
    {
        public String name;
        public String value;
        public boolean visibility;
    }
}
