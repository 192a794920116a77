/*
 * Holds the flags and status labels for a type of floor-map asset, on top of whatever the base
 * class holds. Instances travel through an Android Parcel. The parcel constructor and
 * writeToParcel must walk the twelve fields of their own in one shared order, after the base
 * fields. Every field has a getter and a setter, and toString returns the inherited name, so the
 * object shows as that name wherever it is turned into text.
 */
package com.zaldetra.myit.data.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.NameDescriptionBaseItem;

public class LocationFloorMapAssetType extends NameDescriptionBaseItem implements Parcelable {


    private boolean allowsReservations;
    private boolean showHasProjector;
    private boolean showHasWhiteboard;
    private boolean userCanCreate;
    private String  goodStatusLabel;
    private String  alias;
    private String  badStatusLabel;
    private boolean showCapacity;
    private boolean allowsCheckin;
    private boolean userCanUpdateStatus;
    private String  actions;
    private String  unknownStatusLabel;

    protected LocationFloorMapAssetType(Parcel in) {
        super(in);
        // Booleans travel as single bytes, and any nonzero byte reads as true. true is written as
        // 1, and 1 != 0 gives true; false is written as 0, and 0 != 0 gives false, so every flag
        // round-trips exactly.
        allowsReservations = in.readByte() != 0;
        showHasProjector = in.readByte() != 0;
        showHasWhiteboard = in.readByte() != 0;
        userCanCreate = in.readByte() != 0;
        // Strings and bytes alternate in the stream, so the order of types matters as much as the
        // order of fields. Reading a string where a byte was written would throw every later field
        // out of line.
        goodStatusLabel = in.readString();
        alias = in.readString();
        badStatusLabel = in.readString();
        showCapacity = in.readByte() != 0;
        allowsCheckin = in.readByte() != 0;
        userCanUpdateStatus = in.readByte() != 0;
        actions = in.readString();
        unknownStatusLabel = in.readString();
    }

    public LocationFloorMapAssetType() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag is encoded as byte 1 or 0, the form the constructor decodes with its != 0
        // test. Changing the encoding here means changing the decode there.
        dest.writeByte((byte) (allowsReservations ? 1 : 0));
        dest.writeByte((byte) (showHasProjector ? 1 : 0));
        dest.writeByte((byte) (showHasWhiteboard ? 1 : 0));
        dest.writeByte((byte) (userCanCreate ? 1 : 0));
        dest.writeString(goodStatusLabel);
        dest.writeString(alias);
        dest.writeString(badStatusLabel);
        dest.writeByte((byte) (showCapacity ? 1 : 0));
        dest.writeByte((byte) (allowsCheckin ? 1 : 0));
        dest.writeByte((byte) (userCanUpdateStatus ? 1 : 0));
        dest.writeString(actions);
        dest.writeString(unknownStatusLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform needs a public static field by exactly this name. createFromParcel goes through
     * the protected parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<LocationFloorMapAssetType> CREATOR = new Parcelable.Creator<LocationFloorMapAssetType>() {
        @Override
        public LocationFloorMapAssetType createFromParcel(Parcel in) {
            return new LocationFloorMapAssetType(in);
        }

        @Override
        public LocationFloorMapAssetType[] newArray(int size) {
            return new LocationFloorMapAssetType[size];
        }
    };

    public boolean isAllowsReservations() {
        return allowsReservations;
    }

    public boolean isShowHasProjector() {
        return showHasProjector;
    }

    public boolean isShowHasWhiteboard() {
        return showHasWhiteboard;
    }

    public boolean isUserCanCreate() {
        return userCanCreate;
    }

    public String getGoodStatusLabel() {
        return goodStatusLabel;
    }

    public String getAlias() {
        return alias;
    }

    public String getBadStatusLabel() {
        return badStatusLabel;
    }

    public boolean isShowCapacity() {
        return showCapacity;
    }

    public boolean isAllowsCheckin() {
        return allowsCheckin;
    }

    public boolean isUserCanUpdateStatus() {
        return userCanUpdateStatus;
    }

    public String getActions() {
        return actions;
    }

    public String getUnknownStatusLabel() {
        return unknownStatusLabel;
    }

    public void setAllowsReservations(boolean allowsReservations) {
        this.allowsReservations = allowsReservations;
    }

    public void setShowHasProjector(boolean showHasProjector) {
        this.showHasProjector = showHasProjector;
    }

    public void setShowHasWhiteboard(boolean showHasWhiteboard) {
        this.showHasWhiteboard = showHasWhiteboard;
    }

    public void setUserCanCreate(boolean userCanCreate) {
        this.userCanCreate = userCanCreate;
    }

    public void setGoodStatusLabel(String goodStatusLabel) {
        this.goodStatusLabel = goodStatusLabel;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBadStatusLabel(String badStatusLabel) {
        this.badStatusLabel = badStatusLabel;
    }

    public void setShowCapacity(boolean showCapacity) {
        this.showCapacity = showCapacity;
    }

    public void setAllowsCheckin(boolean allowsCheckin) {
        this.allowsCheckin = allowsCheckin;
    }

    public void setUserCanUpdateStatus(boolean userCanUpdateStatus) {
        this.userCanUpdateStatus = userCanUpdateStatus;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setUnknownStatusLabel(String unknownStatusLabel) {
        this.unknownStatusLabel = unknownStatusLabel;
    }

    /**
     * Returns the name from the base class rather than the field values, so string concatenation
     * or any other text rendering of this object shows only that name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
