/*
 * Holds a location's address, phone, site name, type and coordinates on top of a name and
 * description; all of them are read-only through this class.
 */
package com.zaldetra.myit.data.model.location;

import com.zaldetra.myit.data.model.NameDescriptionBaseItem;

/**
 * A location (site) with its address and coordinates, stored in the LOCATION table.
 */
public class Location extends NameDescriptionBaseItem {

    private String address;
    private String phone;
    private String siteName;
    private int type;
    /**
     * The coordinates are primitive doubles, so a missing value reads as 0.0, which is a real
     * point on the map.
     */
    private double latitude;
    private double longitude;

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
}
