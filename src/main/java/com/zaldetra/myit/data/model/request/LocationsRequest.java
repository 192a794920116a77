/*
 * Builds a request for the MYIT_ALL_LOCATIONS query. The constructor adds two query parameters:
 * the requesting login id, and a true flag that asks only for floor maps with images. The nested
 * Attributes object carries one string array per entity type, each listing the attribute names to
 * return. The query name and the attribute lists are the same for every instance; only the login
 * id varies.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class LocationsRequest {
    public static final String QUERY_NAME = "MYIT_ALL_LOCATIONS";
    private static final String REQUESTED_BY_LOGIN_ID = "requestedByLoginId";
    private static final String INCLUDE_MAP_WITH_IMAGES_ONLY = "onlyIncludeFloorMapWithImages";
    /**
     * Each instance gets its own Attributes object, but every one holds the same five arrays.
     */
    private Attributes attributes = new Attributes();
    private String queryName = QUERY_NAME;
    private List<QueryParametersPair> queryParameters = new ArrayList<>();

    public LocationsRequest(String loginId) {
        // The order is fixed: the login id first, then the image-only flag. The loginId is passed
        // on with no null check.
        queryParameters.add(new QueryParametersPair(REQUESTED_BY_LOGIN_ID, loginId));
        // The value here is a Boolean rather than a string, which works because
        // QueryParametersPair is used without a type argument.
        queryParameters.add(new QueryParametersPair(INCLUDE_MAP_WITH_IMAGES_ONLY, true));
    }

    /**
     * Each array field is named after an entity type, so the names follow those type names rather
     * than Java style.
     */
    public static final class Attributes {
        private String[] LocationFloorMapAssetAction = {
                "id", "name", "actionType", "actionValue",
                "tag", "getTime",
                "createDate", "modifiedDate",
        };

        private String[] LocationFloorMapAssetType = {
                "id", "name", "desc", "goodStatusLabel", "badStatusLabel",
                "unknownStatusLabel", "allowsCheckin", "allowsReservations", "showCapacity", "showHasProjector",
                "showHasWhiteboard", "userCanCreate", "userCanUpdateStatus", "actions",
                "alias", "getTime",
                "createDate", "modifiedDate"
        };

        private String[] Location = {
                "id", "name", "address", "phone", "desc", "siteName", "type", "latitude", "longitude", "getTime",
                "createDate", "modifiedDate"
        };

        private String[] LocationFloorMapAsset = {
                "id", "floorMapId", "name", "assetTypeId", "xPos", "yPos", "ownerUserId", "externalId",
                "locationDesc", "desc", "desc2", "desc3", "assetStatus", "metaData", "phone", "email",
                "parentId", "tag", "locationId", "qrCodeData", "getTime", "createDate", "modifiedDate",
                "ownerId", "metaDataJson"
        };

        private String[] LocationFloorMap = {
                "id", "locationId", "name", "floorOrder", "desc", "floorImage", "floorImageThumbnail",
                "getTime", "createDate", "modifiedDate",
        };
    }
}
