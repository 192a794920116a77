/*
 * Gathers location data in five separate lists: locations, floor maps, assets placed on floor
 * maps, actions for those assets and asset types, plus a sync time. Each list is an independent
 * property with a plain getter and setter. The holder keeps no links between the lists, so
 * matching an asset to its floor map, type or actions is left to the code that reads them. None of
 * the accessors copies, filters or null-checks what it stores or returns.
 */
package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.location.Location;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.location.LocationFloorMapAssetType;

import java.util.List;

public class LocationsResponse {

    /**
     * All lists start null until their setter runs or the fields are otherwise assigned.
     */
    private List<Location> locations;
    private List<LocationFloorMap> locationFloorMaps;
    private List<LocationFloorMapAsset> locationFloorMapAssets;
    /**
     * Typed with the general Action model rather than a location-specific class, unlike the other
     * lists here.
     */
    private List<Action> locationFloorMapAssetActions;
    private List<LocationFloorMapAssetType> locationFloorMapAssetTypes;
    /**
     * A primitive long, so it reads 0 rather than null when it is never assigned.
     */
    private long syncTime;

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public void setLocationFloorMaps(List<LocationFloorMap> locationFloorMaps) {
        this.locationFloorMaps = locationFloorMaps;
    }

    public List<LocationFloorMap> getLocationFloorMaps() {
        return locationFloorMaps;
    }

    public List<LocationFloorMapAsset> getLocationFloorMapAssets() {
        return locationFloorMapAssets;
    }

    public void setLocationFloorMapAssets(List<LocationFloorMapAsset> locationFloorMapAssets) {
        this.locationFloorMapAssets = locationFloorMapAssets;
    }

    public List<Action> getLocationFloorMapAssetActions() {
        return locationFloorMapAssetActions;
    }

    public void setLocationFloorMapAssetActions(List<Action> locationFloorMapAssetActions) {
        this.locationFloorMapAssetActions = locationFloorMapAssetActions;
    }

    public List<LocationFloorMapAssetType> getLocationFloorMapAssetTypes() {
        return locationFloorMapAssetTypes;
    }

    public void setLocationFloorMapAssetTypes(List<LocationFloorMapAssetType> locationFloorMapAssetTypes) {
        this.locationFloorMapAssetTypes = locationFloorMapAssetTypes;
    }

    public long getSyncTime() {
        return syncTime;
    }

    /**
     * Stores the value as given, with no check against an earlier sync time.
     */
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }


}
