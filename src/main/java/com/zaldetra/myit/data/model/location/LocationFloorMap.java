/*
 * Holds the data for one floor map of a location and carries it across Android components as a
 * Parcel. The parcel constructor and writeToParcel handle the same seven fields in the same order,
 * after the base class's own fields. CREATOR is how the platform rebuilds an instance from that
 * stream. Getters expose every field, but only tile count, width and height have setters.
 */
package com.zaldetra.myit.data.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class LocationFloorMap extends BaseItem implements Parcelable {

    private String  locationId;
    private String  name;
    private double  floorOrder;
    private String  desc;
    private int     tileCount;
    private int     width;
    private int     height;

    /**
     * Reached only through CREATOR. It lets super read the base fields first, then reads these
     * seven in the exact order writeToParcel writes them, so adding or reordering a field means
     * changing both methods together.
     */
    private LocationFloorMap(Parcel in) {
        super(in);
        locationId = in.readString();
        name = in.readString();
        floorOrder = in.readDouble();
        desc = in.readString();
        tileCount = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public LocationFloorMap() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeDouble(floorOrder);
        dest.writeString(desc);
        dest.writeInt(tileCount);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocationFloorMap> CREATOR = new Parcelable.Creator<LocationFloorMap>() {
        public LocationFloorMap createFromParcel(Parcel in) {
            return new LocationFloorMap(in);
        }

        public LocationFloorMap[] newArray(int size) {
            return new LocationFloorMap[size];
        }
    };


    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getFloorOrder() {
        return floorOrder;
    }

    public String getDesc() {
        return desc;
    }

    public int getTileCount() {
        return tileCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
