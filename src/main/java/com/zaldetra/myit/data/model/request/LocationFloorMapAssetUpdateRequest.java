/*
 * Wraps a floor-map asset for an update: the asset itself goes in as the changes and its id sits
 * beside it. Gson writes the pair under the key LocationFloorMapAsset.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused","unchecked"})
public class LocationFloorMapAssetUpdateRequest {

    @SerializedName("LocationFloorMapAsset")
    private UpdateData data;

    public LocationFloorMapAssetUpdateRequest(LocationFloorMapAsset asset) {
        data = new UpdateData(asset);
    }

    private static class UpdateData {
        private LocationFloorMapAsset changes;
        private String id;

        public UpdateData(LocationFloorMapAsset changes) {
            this.changes = changes;
            // The id comes from the asset, so a null asset gives a null id instead of throwing.
            id = null != changes ? changes.getId() : null;
        }
    }
}
