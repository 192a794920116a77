/*
 * Fronts an AssetNetworkProvider and a LocationManager that are built on the same DataStorage.
 * Most asset calls pass straight through to the network provider with the caller's listener.
 * Reservation search is the one call with a second step: its results go to updateLocationInfo,
 * which loads locations and fills in each reservation's asset id, status and floor map name before
 * the caller hears back. A failure in either step reaches the caller as that step's ErrorCode.
 */
package com.zaldetra.myit.data.provider.asset;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.provider.location.LocationManager;
import com.zaldetra.myit.data.provider.location.LocationProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.List;

/**
 * Manages assets between network and storages
 */
public class AssetManager implements AssetProvider {

    /**
     * provider
     */
    private AssetProvider mAssetProvider;

    /**
     * Used only to enrich reservation results with asset and floor map data.
     */
    private LocationProvider mLocationProvider;

    /**
     * Constructor
     * @param storage data storage
     */
    public AssetManager(DataStorage storage) {
        mAssetProvider = new AssetNetworkProvider(storage);
        mLocationProvider = new LocationManager(storage);
    }

    @Override
    public void reserveAsset(DataListener<String> listener, String assetId, long beginTime, long endTime) {
        // Passed through unchanged, so input checks and the default end time happen in the network
        // provider.
        mAssetProvider.reserveAsset(listener, assetId, beginTime, endTime);
    }

    @Override
    public void updateAsset(DataListener<List<LocationFloorMapAsset>> listener, String assetId, int status) {
        mAssetProvider.updateAsset(listener, assetId, status);
    }

    @Override
    public void searchAssetSchedule(DataListener<List<Slot>> listener, String assetId, long startTimeOfDay, int page, int size) {
        mAssetProvider.searchAssetSchedule(listener, assetId, startTimeOfDay, page, size);
    }

    @Override
    public void reportAssetIssue(DataListener<List<LocationFloorMapAsset>> listener, String text, String assetId, String reportedBy) {
        mAssetProvider.reportAssetIssue(listener, text, assetId, reportedBy);
    }

    @Override
    public void searchAssetReservation(final DataListener<List<ReserveAssetInfo>> listener, String userId, long startTimeOfDay, long endTimeOfDay, boolean whichSide, boolean earlierFirst, int page) {
        mAssetProvider.searchAssetReservation(new DataListener<List<ReserveAssetInfo>>() {

            @Override
            public void onSuccess(List<ReserveAssetInfo> response) {
                // A successful reservation list is not returned directly. The caller gets it only
                // after the location lookup below finishes.
                updateLocationInfo(listener, response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, userId, startTimeOfDay, endTimeOfDay, whichSide, earlierFirst, page);
    }

    /**
     * Update location floor map information for each reservation
     * @param listener data listener
     * @param reservationList reservations
     */
    private void updateLocationInfo(final DataListener<List<ReserveAssetInfo>> listener, final List<ReserveAssetInfo> reservationList) {
        // If the locations call fails, the reservations already fetched are dropped and only the
        // error reaches the caller.
        mLocationProvider.locations(new DataListener<LocationsResponse>() {
            @Override
            public void onSuccess(LocationsResponse response) {
                for (ReserveAssetInfo reserveAssetInfo : reservationList) {
                    // Finds this reservation's asset by its element id using the location
                    // provider's helper. For example, if the asset found sits on floor map F2, the
                    // reservation gets the asset's id and status and then F2's name. If F2 is not
                    // among the maps, id and status are still set but the floor map name stays as
                    // it was.
                    LocationFloorMapAsset asset = mLocationProvider.locationFloorMapAsset(response.getLocationFloorMapAssets(), reserveAssetInfo.getElementId());

                    if (asset == null) {
                        // A reservation with no matching asset keeps its original fields and stays
                        // in the list.
                        continue;
                    }

                    reserveAssetInfo.setId(asset.getId());
                    reserveAssetInfo.setStatus(asset.getAssetStatus());

                    LocationFloorMap map = mLocationProvider.locationFloorMap(response.getLocationFloorMaps(), asset.getFloorMapId());

                    if (map == null) {
                        continue;
                    }

                    reserveAssetInfo.setFloorMapName(map.getName());
                }

                // The same list is returned, with its objects updated in place and kept in their
                // original order.
                listener.onSuccess(reservationList);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        });
    }
}
