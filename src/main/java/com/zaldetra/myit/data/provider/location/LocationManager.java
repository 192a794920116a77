/*
 * Serves location features by passing network work to a LocationNetworkProvider built on the given
 * DataStorage, and adds logic of its own on top. Check-in toggling reads the logged-in user from
 * preferences. Floor maps and assets are looked up in lists the caller already holds. Asset create
 * and update calls are chained with an image upload. In those chains the caller's listener gets
 * one result: the error of whichever step fails first, or success once the last step finishes.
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
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.provider.image.ImageNetworkProvider;
import com.zaldetra.myit.data.provider.image.ImageProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileNetworkProvider;
import com.zaldetra.myit.data.provider.profiles.PeopleProfileProvider;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

public class LocationManager implements LocationProvider {
    private LocationNetworkProvider mLocationProvider;

    private PeopleProfileProvider mPeopleProfileProvider;

    private ImageProvider mImageProvider;

    private PreferencesManager mPreferencesManager;

    /**
     * Owner type given to the image upload. It is neither "user" nor "group", so the upload goes
     * out with partOwner false.
     */
    private static final String IMAGE_TYPE = "LocationFloorMapAsset";

    /**
     * Each LocationManager builds its own provider instances; only the DataStorage comes from the
     * caller. The preferences manager is fetched once here and reused by updateCheckIn.
     */
    public LocationManager(DataStorage dataStorage) {
        mLocationProvider = new LocationNetworkProvider(dataStorage);
        mImageProvider = new ImageNetworkProvider();
        mPeopleProfileProvider = new PeopleProfileNetworkProvider();
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void locations(DataListener<LocationsResponse> listener) {
        mLocationProvider.locations(listener);
    }

    @Override
    public void floorMap(DataListener<List<FloorMap>> listener, String floorMapId) {
        mLocationProvider.floorMap(listener, floorMapId);
    }

    @Override
    public void checkIn(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                        String targetId, String id) {
        mLocationProvider.checkIn(listener, people, socialItemType, targetId, id);
    }

    @Override
    public void checkOut(DataListener<SocialProfileVO> listener, String people, SocialItemType socialItemType,
                         String targetId, String id) {
        mLocationProvider.checkOut(listener, people, socialItemType, targetId, id);
    }

    @Override
    public void updateCheckIn(DataListener<SocialProfileVO> listener, boolean checkedIn, SocialItemType socialItemType, String targetId) {
        // The login is read on every call, so a change of user after construction is picked up.
        String people = mPreferencesManager.getUserLogin();
        // checkedIn is the current state, so true leads to a check-out and false to a check-in.
        // The floor map id argument is passed empty.
        if (checkedIn) {
            checkOut(listener, people, socialItemType, targetId, "");
        } else {
            checkIn(listener, people, socialItemType, targetId, "");
        }
    }

    @Override
    public LocationFloorMap locationFloorMap(List<LocationFloorMap> floorMaps, String id) {
        // A null or empty list, or an empty id, gives null without scanning.
        if (CollectionUtils.isEmpty(floorMaps) || TextUtils.isEmpty(id)) {
            return null;
        }
        // Linear scan that returns the first entry whose id matches; every entry must have a
        // non-null id, or equals throws. For ids ["a","b","b"] and id "b", the element at index 1
        // is returned.
        for (LocationFloorMap locationFloorMap : floorMaps) {
            if (locationFloorMap.getId().equals(id)) {
                return locationFloorMap;
            }
        }
        return null;
    }

    @Override
    public LocationFloorMapAsset locationFloorMapAsset(List<LocationFloorMapAsset> floorMapAssets, String id) {
        if (CollectionUtils.isEmpty(floorMapAssets) || TextUtils.isEmpty(id)) {
            return null;
        }
        // Same first-match scan as locationFloorMap, run over the assets instead.
        for (LocationFloorMapAsset floorMapAsset : floorMapAssets) {
            if (floorMapAsset.getId().equals(id)) {
                return floorMapAsset;
            }
        }
        return null;
    }

    @Override
    public void createLocationFloorMapAsset(final DataListener<Void> listener, final LocationFloorMapAsset floorMapAsset, final byte[] image) {
        // The upload runs only after creation succeeds. The network provider sets floorMapAsset's
        // id from the server response before reporting success, and that id names the image owner.
        mLocationProvider.createLocationFloorMapAsset(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // With no image to attach, creation alone completes the operation.
                if (ArrayUtils.isEmpty(image)) {
                    listener.onSuccess(null);
                } else {
                    mImageProvider.uploadProfileImage(new DataListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            listener.onSuccess(null);
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            // If the upload fails, the asset already exists on the server and in
                            // storage, yet the caller receives the upload error.
                            listener.onError(errorCode);
                        }
                    }, image, IMAGE_TYPE, floorMapAsset.getId());
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // Creation failed, so no upload is attempted.
                listener.onError(errorCode);
            }
        }, floorMapAsset, image);
    }

    @Override
    public void updateLocationFloorMapAsset(final DataListener<Void> listener, final LocationFloorMapAsset floorMapAsset, final byte[] image) {
        // Same chain as create, except the asset already carries its id, so the upload uses it
        // unchanged.
        mLocationProvider.updateLocationFloorMapAsset(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (ArrayUtils.isEmpty(image)) {
                    listener.onSuccess(null);
                } else {
                    mPeopleProfileProvider.following(new DataListener<List<SocialProfileVO>>() {
                        @Override
                        public void onSuccess(List<SocialProfileVO> data) {

                        }

                        @Override
                        public void onError(ErrorCode errorCode) {

                        }
                    }, "user");

                    // The upload's outcome is reported as the outcome of the whole update.
                    mImageProvider.uploadProfileImage(new DataListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            listener.onSuccess(null);
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            listener.onError(errorCode);
                        }
                    }, image, IMAGE_TYPE, floorMapAsset.getId());
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // The update failed, so the image is not uploaded.
                listener.onError(errorCode);
            }
        }, floorMapAsset, image);
    }
}
