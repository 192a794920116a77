package com.zaldetra.myit.data.provider.location;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.FloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

/**
 * Provider for managing location.
 */
public interface LocationProvider {

    /**
     * Gets all locations.
     *
     * @param listener - operation's data listener.
     */
    void locations(DataListener<LocationsResponse> listener);

    /**
     * Gets floor map data.
     *
     * @param listener   - operation's data listener.
     * @param floorMapId - map id.
     */
    void floorMap(DataListener<List<FloorMap>> listener, String floorMapId);

    /**
     * Checkin asset.
     *
     * @param listener         - operation's data listener.
     * @param people           - user login.
     * @param targetId         - target asset id.
     * @param socialItemType   - checkin target type.
     * @param locationFloorMap - top level floor map.
     */
    void checkIn(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                 String targetId, String locationFloorMap);

    /**
     * Checkout asset.
     *
     * @param listener         - operation's data listener.
     * @param people           - user login.
     * @param targetId         - target asset id.
     * @param socialItemType   - checkin target type.
     * @param locationFloorMap - top level floor map.
     */
    void checkOut(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                  String targetId, String locationFloorMap);

    /**
     * Toggle checkin status.
     *
     * @param listener       - operation's data listener.
     * @param checkedIn      - current checkin status, <code>true</code> to check out and <code>false</code> to check in.
     * @param targetId       - target asset id.
     * @param socialItemType - checkin target type.
     */
    void updateCheckIn(DataListener<SocialProfileVO> listener, boolean checkedIn,
                       SocialItemType socialItemType, String targetId);

    /**
     * Finds the floor map with the given id.
     *
     * @param floorMaps - all floor maps.
     * @param asset     - floor map id.
     * @return matching floor map or null.
     */
    LocationFloorMap locationFloorMap(List<LocationFloorMap> floorMaps, String asset);

    /**
     * Finds the floor map asset with the given id. In LocationManager, a null or empty list or id
     * gives null. Otherwise the first asset whose id equals the given one is returned, or null if
     * none does.
     */
    LocationFloorMapAsset locationFloorMapAsset(List<LocationFloorMapAsset> floorMapAssets, String asset);

    /**
     * Create LocationFloorMapAsset.
     * @param listener - operation's data listener.
     * @param asset - asset data.
     * @param image - image as a byte array.
     */
    void createLocationFloorMapAsset(DataListener<Void> listener, LocationFloorMapAsset asset, byte[] image);

    /**
     * Update LocationFloorMapAsset.
     * @param listener - operation's data listener.
     * @param asset - asset data.
     * @param image - image as a byte array.
     */
    void updateLocationFloorMapAsset(DataListener<Void> listener, LocationFloorMapAsset asset, byte[] image);
}
