/*
 * Sends the asset REST calls through RestApiServiceManager and maps each Retrofit callback to a
 * DataListener result or an ErrorCode. Each method first returns silently when the listener is
 * null. It then rejects empty ids with INVALID_INPUT_PARAMETERS before any request is built.
 * Responses wrapped in a RestResponse list are read only from the first element's items. For the
 * calls that return data, an empty or incomplete body gives INVALID_RESPONSE, and a transport
 * failure gives REQUEST_FAILED. Asset updates and issue reports also write the returned assets
 * into the shared DataStorage before notifying the caller.
 */
package com.zaldetra.myit.data.provider.asset;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Slot;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.request.AssetIssueReportRequest;
import com.zaldetra.myit.data.model.request.ReserveAssetRequest;
import com.zaldetra.myit.data.model.request.UpdateAssetRequest;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.List;

import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asset network provider, calls REST API directly.
 */
public class AssetNetworkProvider implements AssetProvider {

    /**
     * one hour in milliseconds
     */
    private static final long ONE_HOUR_IN_MS = 60 * 60 * 1000;

    /**
     * data storage
     */
    private DataStorage mDataStorage;

    /**
     * Constructor
     */
    public AssetNetworkProvider(DataStorage storage) {
        // Shared with the caller, and written to from the updateAsset and reportAssetIssue
        // callbacks.
        mDataStorage = storage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reserveAsset(final DataListener<String> listener, final String assetId, long beginTime, long endTime) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(assetId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // Only an end time of exactly 0 means none was given, and the reservation then lasts one
        // hour. For example, a beginTime of 1,000,000 gives an endTime of 4,600,000. Any other end
        // time is sent unchanged.
        if (endTime == 0) {
            endTime = beginTime + ONE_HOUR_IN_MS;
        }

        ReserveAssetRequest request = new ReserveAssetRequest();
        request.setAssetId(assetId);
        // The begin and end instants go into the request's start-of-day and end-of-day fields.
        request.setStartOfDay(beginTime);
        request.setEndOfDay(endTime);

        RestApiServiceManager.getInstance().reserveAsset(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The body is Void, so success is judged by the HTTP status alone, and the caller
                // gets back the asset id it asked for.
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(assetId);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAsset(final DataListener<List<LocationFloorMapAsset>> listener, String assetId, int assetStatus) {

        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(assetId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        UpdateAssetRequest request = new UpdateAssetRequest(assetId, assetStatus);

        RestApiServiceManager.getInstance().updateAsset(request).enqueue(new Callback<List<LocationFloorMapAsset>>() {

            @Override
            public void onResponse(Call<List<LocationFloorMapAsset>> call, Response<List<LocationFloorMapAsset>> response) {

                // Error statuses land here too, because Retrofit leaves the body null for a
                // non-2xx response. They and empty lists give INVALID_RESPONSE rather than
                // REQUEST_FAILED.
                if (response == null || CollectionUtils.isEmpty(response.body())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                List<LocationFloorMapAsset> assets = response.body();
                // The same returned list is written to storage first and then given to the
                // listener.
                mDataStorage.updateLocationFloorMapAssets(assets);

                listener.onSuccess(assets);
            }

            @Override
            public void onFailure(Call<List<LocationFloorMapAsset>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void searchAssetSchedule(final DataListener<List<Slot>> listener, String id, long startTimeOfTheDay, int whichSide, int earlierFirst) {

        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        RestApiServiceManager.getInstance().searchAssetSchedule(id, startTimeOfTheDay, whichSide, earlierFirst).enqueue(new Callback<List<RestResponse<Slot>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<Slot>>> call, Response<List<RestResponse<Slot>>> response) {
                // Only the first RestResponse in the body is used, and any further entries are
                // ignored. A null first entry or a null items list gives INVALID_RESPONSE, but an
                // empty items list is passed on as success.
                if (response == null || CollectionUtils.isEmpty(response.body()) || response.body().get(0) == null || response.body().get(0).getItems() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body().get(0).getItems());
            }

            @Override
            public void onFailure(Call<List<RestResponse<Slot>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void reportAssetIssue(final DataListener<List<LocationFloorMapAsset>> listener, String text, final String assetId, String userId) {
        if (listener == null) {
            return;
        }

        // text is not checked, so an empty or null description is sent as it is. Both the asset id
        // and the reporting user id are required.
        if (TextUtils.isEmpty(assetId) || TextUtils.isEmpty(userId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        AssetIssueReportRequest request = new AssetIssueReportRequest();
        request.setText(text);
        request.setAssetId(assetId);
        // The reporting user is sent as the owner id of the report.
        request.setOwnerId(userId);

        RestApiServiceManager.getInstance().reportAssetIssue(request).enqueue(new Callback<List<RestResponse<LocationFloorMapAsset>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<LocationFloorMapAsset>>> call, Response<List<RestResponse<LocationFloorMapAsset>>> response) {
                if (response == null || CollectionUtils.isEmpty(response.body()) || response.body().get(0) == null || response.body().get(0).getItems() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // merge response with the previous data
                List<LocationFloorMapAsset> list = response.body().get(0).getItems();
                mDataStorage.updateLocationFloorMapAssets(list);

                listener.onSuccess(list);
            }

            @Override
            public void onFailure(Call<List<RestResponse<LocationFloorMapAsset>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void searchAssetReservation(final DataListener<List<ReserveAssetInfo>> listener, final String userId, long beginTimeOfDay, long endTimeOfDay, boolean whichSide, boolean earliestFirst, int page) {
        if (listener == null) {
            return;
        }

        // Only the user id is checked. The time range, flags and page are sent without checks.
        if (TextUtils.isEmpty(userId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        // whichSide carries the projector choice and earliestFirst the whiteboard one (ReserveAssetFragment).
        RestApiServiceManager.getInstance().searchAssetReservation(userId, beginTimeOfDay, endTimeOfDay, earliestFirst, whichSide, page).enqueue(new Callback<List<RestResponse<ReserveAssetInfo>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<ReserveAssetInfo>>> call, Response<List<RestResponse<ReserveAssetInfo>>> response) {
                // As in the other searches, only the first entry's items are returned, and a
                // missing body, first entry or items list gives INVALID_RESPONSE.
                if (response == null || CollectionUtils.isEmpty(response.body()) || response.body().get(0) == null || response.body().get(0).getItems() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                if (response.isSuccessful()) {
                    listener.onSuccess(response.body().get(0).getItems());
                } else {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            }

            @Override
            public void onFailure(Call<List<RestResponse<ReserveAssetInfo>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }
}
