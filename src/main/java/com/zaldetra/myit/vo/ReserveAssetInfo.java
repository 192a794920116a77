/*
 * Holds one reservable asset's identity, text and status, can be passed between Android components
 * as a Parcel, and sorts by display name. Status is kept as text, set either as given through the
 * five-argument constructor or from a numeric code through setStatus. writeToParcel and
 * readFromParcel must keep the same field order, because the parcel constructor rebuilds an
 * instance purely from that sequence.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Asset information.
 */
public class ReserveAssetInfo implements Parcelable, Comparable<ReserveAssetInfo> {
    /**
     * Status text that setStatus uses for any code other than 1 or 2; unlike GOOD and BAD it is
     * private.
     */
    private static final String NEUTRAL = "NEUTRAL";
    public static final String GOOD = "GOOD";
    public static final String BAD = "BAD";
    /**
     * Numeric status codes accepted by setStatus.
     */
    private static final int VALUE_GOOD = 1;
    private static final int VALUE_BAD = 2;

    /**
     * Creator for {@link Parcelable} Object
     */
    public static final Creator<ReserveAssetInfo> CREATOR = new Creator<ReserveAssetInfo>() {
        @Override
        public ReserveAssetInfo createFromParcel(Parcel in) {
            return new ReserveAssetInfo(in);
        }

        @Override
        public ReserveAssetInfo[] newArray(int size) {
            return new ReserveAssetInfo[size];
        }
    };                                  // Creator for {@link Parcelable} Object
    private String elementId;           // Element ID
    private String id;                  // Asset ID
    private String displayName;         // Asset Display Name
    private String description;         // Asset Description
    private String status;              // Asset Status
    private String floorMapName;        // Floor Map Name
    private boolean showFloorMapName;   // Show Floor Map Name

    /**
     * Leaves every field null and showFloorMapName false.
     */
    public ReserveAssetInfo() {

    }

    /**
     * Unlike the empty constructor, this one turns floor map name display on; elementId stays
     * null.
     */
    public ReserveAssetInfo(String id, String displayName, String description, String status, String floorMapName) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.status = status;
        this.floorMapName = floorMapName;
        setShowFloorMapName(true);
    }

    public ReserveAssetInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * elementId has no setter in this class, so only readFromParcel fills it.
     */
    public String getElementId() {
        return elementId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Maps the code to a status text: 1 gives GOOD, 2 gives BAD, and any other value, e.g. 0 or 7,
     * gives NEUTRAL.
     */
    public void setStatus(int statusValue) {
        switch (statusValue) {
            case VALUE_GOOD:
                status = GOOD;
                break;
            case VALUE_BAD:
                status = BAD;
                break;
            default:
                status = NEUTRAL;
                break;
        }
    }

    public String getFloorMapName() {
        return floorMapName;
    }

    public void setFloorMapName(String floorMapName) {
        this.floorMapName = floorMapName;
    }

    public boolean isShowFloorMapName() {
        return showFloorMapName;
    }

    public void setShowFloorMapName(boolean showFloorMapName) {
        this.showFloorMapName = showFloorMapName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(elementId);
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(floorMapName);
        // The boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (showFloorMapName ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value into the wrong field.
     */
    protected void readFromParcel(Parcel source) {
        elementId = source.readString();
        id = source.readString();
        displayName = source.readString();
        description = source.readString();
        status = source.readString();
        floorMapName = source.readString();
        showFloorMapName = source.readByte() != 0;
    }

    @Override
    public int compareTo(@NonNull ReserveAssetInfo otherAsset) {
        return getDisplayName().compareTo(otherAsset.getDisplayName());
    }
}
