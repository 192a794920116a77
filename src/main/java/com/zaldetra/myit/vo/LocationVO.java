/*
 * A location row with address, phone, site, type and coordinates, built from a cursor or a parcel.
 * distance is not read from the cursor and stays 0 until setDistance is called, but it is still
 * parcelled. The parcel holds BaseVO's fields followed by this class's fields, and writeToParcel
 * and readFromParcel must keep the same order, or every value after a mismatch is read into the
 * wrong field.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location built from one row of the LOCATION table. distance is not stored; the list screen
 * sets it from the device's position (in meters).
 */
public class LocationVO extends BaseVO implements Parcelable {

    private String address;
    private String phone;
    private String siteName;
    private int type;
    private double latitude;
    private double longitude;
    private float distance;

    /**
     * Reads the cursor's current row, which must hold every LOCATION column.
     */
    public LocationVO(Cursor c) {
        // Base columns go through init; each getColumnIndexOrThrow here throws
        // IllegalArgumentException when the cursor lacks that column.
        init(c.getString(c.getColumnIndexOrThrow("ID")),
                c.getString(c.getColumnIndexOrThrow("NAME")),
                c.getLong(c.getColumnIndexOrThrow("GETTIME")),
                c.getLong(c.getColumnIndexOrThrow("CREATEDATE")),
                c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE")));
        address = c.getString(c.getColumnIndexOrThrow("ADDRESS"));
        phone = c.getString(c.getColumnIndexOrThrow("PHONE"));
        siteName = c.getString(c.getColumnIndexOrThrow("SITENAME"));
        type = c.getInt(c.getColumnIndexOrThrow("TYPE"));
        latitude = c.getDouble(c.getColumnIndexOrThrow("LATITUDE"));
        longitude = c.getDouble(c.getColumnIndexOrThrow("LONGITUDE"));
    }

    public LocationVO(Parcel in) {
        // Reads through the overridden readFromParcel, so base and subclass fields come back in
        // one pass.
        readFromParcel(in);
    }

    /**
     * Base fields first, then these in the order readFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(siteName);
        dest.writeInt(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // distance is the last field written, and it is parcelled even though the cursor never
        // supplies it.
        dest.writeFloat(distance);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        address = in.readString();
        phone = in.readString();
        siteName = in.readString();
        type = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readFloat();
    }

    public static final Parcelable.Creator<LocationVO> CREATOR = new Parcelable.Creator<LocationVO>() {
        public LocationVO createFromParcel(Parcel in) {
            return new LocationVO(in);
        }

        public LocationVO[] newArray(int size) {
            return new LocationVO[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getSiteName() {
        return siteName;
    }

    public int getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * The coordinates as an android.location.Location (provider name empty).
     */
    public Location getLocation() {
        // Only latitude and longitude are set, which is enough for distance math such as
        // Location.distanceTo; time, accuracy and altitude stay unset.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
