/*
 * Declares the asset operations implemented by AssetManager and AssetNetworkProvider, each of
 * which reports its result asynchronously through a DataListener.
 */
package com.zaldetra.myit.data.provider.asset;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.List;

/**
 * Asset provider
 */
public interface AssetProvider {
    /**
     * In AssetNetworkProvider, an endTime of 0 makes the reservation default to one hour after
     * beginTime.
     */
    void reserveAsset(DataListener<String> listener, String assetId, long beginTime, long endTime);

    void updateAsset(DataListener<List<LocationFloorMapAsset>> listener, String assetId, int assetStatus);

    /**
     * AssetNetworkProvider passes the two int parameters straight into the schedule search
     * request.
     */
    void searchAssetSchedule(DataListener<List<Slot>> listener, String assetId, long startTimeOfTheDay, int whichSide, int earlierFirst);

    void reportAssetIssue(DataListener<List<LocationFloorMapAsset>> listener, String s, String assetId, String userId);

    void searchAssetReservation(DataListener<List<ReserveAssetInfo>> listener, String userId, long beginTimeOfDay, long endTimeOfDay, boolean whichSide, boolean earliestFirst, int page);
}
