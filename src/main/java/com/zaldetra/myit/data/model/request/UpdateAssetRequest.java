/*
 * Builds a Gson body that updates the status of one floor-map asset, as
 * {"LocationFloorMapAsset":[{"id":..., "changes":{"assetStatus":...}}]}.
 */
package com.zaldetra.myit.data.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateAssetRequest {
    @SerializedName("LocationFloorMapAsset")
    private List<UpdateData> locationFloorMapAsset;

    public UpdateAssetRequest(String id, int assetStatus) {
        // The key is always a list, but every constructor call puts exactly one entry in it.
        locationFloorMapAsset = new ArrayList<>();
        locationFloorMapAsset.add(new UpdateData(id, assetStatus));
    }

    private static class UpdateData {
        private String id;
        private Changes changes;

        public UpdateData(String id, int assetStatus) {
            this.id = id;
            changes = new Changes(assetStatus);
        }
    }

    private static class Changes {
        private int assetStatus;

        public Changes(int assetStatus) {
            this.assetStatus = assetStatus;
        }
    }
}
