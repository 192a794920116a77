/*
 * Builds one LocationsResponse from five named JSON sources: locations, floor maps, floor map
 * assets, their types and their actions. parse sends each source name to the matching setter on a
 * single response object, and getResponse returns that object, so the caller runs parse once per
 * received source before reading it.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.location.Location;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.location.LocationFloorMapAssetType;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.google.gson.JsonObject;

public class LocationsStrategy extends DataSourceStrategy<LocationsResponse> {
    private static final String SOURCE_LOCATION = "Location";
    private static final String SOURCE_LOCATION_FLOOR_MAP = "LocationFloorMap";
    private static final String SOURCE_LOCATION_FLOOR_MAP_ASSET = "LocationFloorMapAsset";
    private static final String SOURCE_LOCATION_FLOOR_MAP_ASSET_TYPE = "LocationFloorMapAssetType";
    private static final String SOURCE_LOCATION_FLOOR_MAP_ASSET_ACTION = "LocationFloorMapAssetAction";

    /**
     * Accumulates across parse calls. This class sets nothing for sources that never arrive.
     */
    private LocationsResponse mResponse = new LocationsResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        if (responseName.equals(SOURCE_LOCATION)) {
            mResponse.setLocations(parseItems(json, Location[].class));
            // Only the Location source sets syncTime. A missing key leaves it as it was, and a
            // value that is not a number makes getAsLong throw.
            if (json.has("syncTime")) {
                mResponse.setSyncTime(json.get("syncTime").getAsLong());
            }
        } else if (responseName.equals(SOURCE_LOCATION_FLOOR_MAP)) {
            mResponse.setLocationFloorMaps(parseItems(json, LocationFloorMap[].class));
        } else if (responseName.equals(SOURCE_LOCATION_FLOOR_MAP_ASSET)) {
            mResponse.setLocationFloorMapAssets(parseItems(json, LocationFloorMapAsset[].class));
        } else if (responseName.equals(SOURCE_LOCATION_FLOOR_MAP_ASSET_ACTION)) {
            // Asset actions are parsed into the shared Action type, not into a location-specific
            // class.
            mResponse.setLocationFloorMapAssetActions(parseItems(json, Action[].class));
        } else if (responseName.equals(SOURCE_LOCATION_FLOOR_MAP_ASSET_TYPE)) {
            mResponse.setLocationFloorMapAssetTypes(parseItems(json,LocationFloorMapAssetType[].class));
        }
    }

    @Override
    public LocationsResponse getResponse() {
        return mResponse;
    }
}
