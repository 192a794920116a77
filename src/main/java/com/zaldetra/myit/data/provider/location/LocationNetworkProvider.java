/*
 * Talks to the REST service for locations, floor map tiles, check-ins and floor map assets, and
 * copies each successful result into DataStorage before telling the DataListener. Every call is
 * enqueued asynchronously. Each callback either stores data and calls onSuccess, or calls onError
 * with an ErrorCode. Floor map loading sends one request per scale and joins the answers. It then
 * writes every tile to file and stores a size summary built from the full-scale tiles. Check-in
 * and check-out share one private helper that handles the response.
 */
package com.zaldetra.myit.data.provider.location;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.FloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMap;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.request.LocationFloorMapAssetUpdateRequest;
import com.zaldetra.myit.data.model.request.LocationsRequest;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.data.storage.FileStorageUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Location network provider.
 */
public class LocationNetworkProvider implements LocationProvider {
    private final DataStorage mDataStorage;

    private final PreferencesManager mPreferencesManager;

    /**
     * Scale of the full-resolution tiles. Only tiles at this scale go into the stored floor map
     * summary; the tiles of every scale are written to files.
     */
    static final double MAX_SCALE = 100.0;

    /**
     * One request is sent per entry, and the array length is the number of answers floorMap waits
     * for. If MAX_SCALE were not in this list, no tile would match it and the stored summary would
     * have zero tiles and zero size.
     */
    static final double[] FLOOR_MAP_SCALES = {6.25, 12.5, 25.0, 50.0, MAX_SCALE};

    /**
     * Tiles of the floorMap call that is completing, set just before updateFloorMapData reads them.
     */
    private List<FloorMap> mFloorMaps;

    /**
     * The login used by locations is read from preferences on each call, not kept here.
     */
    public LocationNetworkProvider(DataStorage storage) {
        mDataStorage = storage;
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void locations(final DataListener<LocationsResponse> listener) {
        String login = mPreferencesManager.getUserLogin();
        LocationsRequest locationsRequest = new LocationsRequest(login);
        RestApiServiceManager.getInstance().locations(locationsRequest).enqueue(new Callback<LocationsResponse>() {
            @Override
            public void onResponse(Call<LocationsResponse> call, Response<LocationsResponse> response) {
                // Retrofit gives a null body for a non-2xx response, so an HTTP error is reported
                // here as INVALID_RESPONSE, not REQUEST_FAILED.
                LocationsResponse data = response.body();
                if (data == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // store to database
                mDataStorage.saveLocations(data.getLocations());
                mDataStorage.saveLocationFloorMaps(data.getLocationFloorMaps());
                mDataStorage.saveLocationFloorMapAssets(data.getLocationFloorMapAssets());
                mDataStorage.saveLocationFloorMapAssetActions(data.getLocationFloorMapAssetActions());
                mDataStorage.saveLocationFloorMapAssetTypes(data.getLocationFloorMapAssetTypes());

                // Recorded under the MYIT_ALL_LOCATIONS key after all the saves, so the sync time
                // is set only once the data has been written.
                mPreferencesManager.setSyncTime("MYIT_ALL_LOCATIONS", data.getSyncTime());

                listener.onSuccess(data);
            }

            @Override
            public void onFailure(Call<LocationsResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void floorMap(final DataListener<List<FloorMap>> listener, final String id) {
        // Each call keeps its own tiles, count and error state, so calls do not mix.
        final List<FloorMap> floorMaps = new ArrayList<>();
        // One-element arrays let the anonymous callback change these values, because it may only
        // capture effectively final locals.
        final int[] iterationsCount = {0};
        final boolean[] failed = {false};

        Callback<List<RestResponse<FloorMap>>> callback = new Callback<List<RestResponse<FloorMap>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<FloorMap>>> call, Response<List<RestResponse<FloorMap>>> response) {
                // Only the items of the first RestResponse are used. A null or empty body adds no
                // tiles but still counts as a finished scale.
                if (response != null && !CollectionUtils.isEmpty(response.body()) &&
                        !CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                    floorMaps.addAll(response.body().get(0).getItems());
                }

                iterationsCount[0]++;

                // Success fires only when every scale has answered through onResponse. With five
                // scales, four answers plus one network failure leave the count at four, so the
                // caller sees only the error.
                if (iterationsCount[0] == FLOOR_MAP_SCALES.length) {
                    // Hands this call's tiles to the field that updateFloorMapData reads. Storage
                    // and file writes finish before the listener is told.
                    mFloorMaps = floorMaps;
                    updateFloorMapData(id);
                    listener.onSuccess(floorMaps);
                }
            }

            @Override
            public void onFailure(Call<List<RestResponse<FloorMap>>> call, Throwable t) {
                // Several scale requests may fail. The flag stops the caller from getting more
                // than one error for this call.
                if (!failed[0]) {
                    failed[0] = true;
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }
        };

        // All requests are enqueued at once and share one callback, so answers may arrive in any
        // order. Tiles are appended in arrival order.
        for (double scale : FLOOR_MAP_SCALES) {
            RestApiServiceManager.getInstance().floorMap(scale, id).enqueue(callback);
        }
    }

    @Override
    public void checkIn(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                        final String targetId, String id) {
        if (listener == null) {
            return;
        }
        // The floor map id argument is not used. The target type is converted to the service's
        // parameter form for the request.
        if (TextUtils.isEmpty(people) || socialItemType == null || TextUtils.isEmpty(targetId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        updateCheckIn(listener, RestApiServiceManager.getInstance().checkIn(SocialItemType.
                convertFetchProfileSocialTypeParam(socialItemType), people, targetId));
    }

    @Override
    public void checkOut(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                         final String targetId, String id) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(people) || socialItemType == null || TextUtils.isEmpty(targetId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        updateCheckIn(listener, RestApiServiceManager.getInstance().checkOut(SocialItemType.
                convertFetchProfileSocialTypeParam(socialItemType), people, targetId));
    }

    @Override
    public void updateCheckIn(DataListener<SocialProfileVO> listener, boolean checkedIn, SocialItemType socialItemType, String targetId) {

    }

    @Override
    public LocationFloorMap locationFloorMap(List<LocationFloorMap> floorMaps, String id) {
        return null;
    }

    @Override
    public LocationFloorMapAsset locationFloorMapAsset(List<LocationFloorMapAsset> floorMapAssets, String id) {
        return null;
    }

    @Override
    public void createLocationFloorMapAsset(DataListener<Void> listener, final LocationFloorMapAsset floorMapAsset, byte[] image) {
        if (listener == null) {
            return;
        }
        if (floorMapAsset == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().createLocationFloorMapAsset(floorMapAsset).enqueue(new Callback<LocationFloorMapAsset>() {
            @Override
            public void onResponse(Call<LocationFloorMapAsset> call, Response<LocationFloorMapAsset> response) {
                // A null body carries no server id, so nothing is stored.
                if (response == null || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // Writes the server-assigned id back into the caller's object, where
                // LocationManager reads it afterwards to name the uploaded image.
                floorMapAsset.setId(response.body().getId());
                mDataStorage.saveLocationFloorMapAsset(floorMapAsset);
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(Call<LocationFloorMapAsset> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }

    @Override
    public void updateLocationFloorMapAsset(DataListener<Void> listener, final LocationFloorMapAsset floorMapAsset, byte[] image) {
        if (listener == null) {
            return;
        }
        if (floorMapAsset == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // The server reply has no body, so only the HTTP status decides the outcome.
        LocationFloorMapAssetUpdateRequest request = new LocationFloorMapAssetUpdateRequest(floorMapAsset);

        RestApiServiceManager.getInstance().updateLocationFloorMapAsset(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx status is reported here as INVALID_RESPONSE, whereas the image upload
                // reports it as REQUEST_FAILED.
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // The local copy is updated on a successful response, using the data that was sent.
                mDataStorage.updateLocationFloorMapAsset(floorMapAsset);
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });

    }

    /**
     * Shared by checkIn and checkOut. It runs the prepared call, takes the first item of the first
     * RestResponse as the updated profile, stores its check-in status, then passes it on. A null
     * listener or call does nothing.
     */
    private void updateCheckIn(final DataListener<SocialProfileVO> listener, Call<List<RestResponse<SocialProfileVO>>> call) {
        if (listener == null || call == null) {
            return;
        }
        call.enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call,
                                   Response<List<RestResponse<SocialProfileVO>>> response) {
                // Each level is checked in turn, so a missing list, entry or item list becomes
                // INVALID_RESPONSE instead of an exception.
                if (response != null && !CollectionUtils.isEmpty(response.body()) &&
                        response.body().get(0) != null && !CollectionUtils.isEmpty(response.body().get(0).getItems())) {

                    SocialProfileVO store = response.body().get(0).getItems().get(0);

                    //save in database
                    mDataStorage.updateCheckInStatus(store);

                    listener.onSuccess(store);
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Summarises the full-scale tiles of one floor map and writes every tile, of every scale, to a
     * file. Row 0 tiles give the width and column 0 tiles the height. For example, a 3 by 2 grid of
     * 256-pixel tiles gives 6 tiles, width 3 × 256 = 768 and height 2 × 256 = 512.
     */
    private void updateFloorMapData(String floorMapId) {
        // With no full-scale tiles these stay zero, and the stored summary has zero tiles, width
        // and height.
        int tileCount = 0;
        int width = 0;
        int height = 0;

        for (FloorMap floorMap : mFloorMaps) {
            // The file is written before the scale check, so tiles of every scale reach the file
            // store.
            FileStorageUtils.writeFloorMapFile(floorMap, floorMapId);

            // Lower-scale tiles are written to file but not counted.
            if (floorMap.getScale() != MAX_SCALE) {
                continue;
            }

            tileCount++;

            if (floorMap.getRow() == 0) {
                width += floorMap.getWidth();
            }

            if (floorMap.getColumn() == 0) {
                height += floorMap.getHeight();
            }
        }

        // The summary holds only the id, tile count and size. It is built fresh each time rather
        // than read back from storage.
        LocationFloorMap locationFloorMap = new LocationFloorMap();
        locationFloorMap.setId(floorMapId);
        locationFloorMap.setTileCount(tileCount);
        locationFloorMap.setWidth(width);
        locationFloorMap.setHeight(height);

        mDataStorage.updateLocationFloorMap(locationFloorMap);
    }
}
