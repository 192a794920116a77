/*
 * Uploads a byte array as a JPEG profile image through the REST service and reports the result to
 * a DataListener. Inputs are checked first. The bytes are then wrapped in an image/jpeg body named
 * image.jpg, and the asynchronous answer is mapped to onSuccess or to an ErrorCode.
 */
package com.zaldetra.myit.data.provider.image;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.network.RestApiServiceManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Defines Network related operations
 */
public class ImageNetworkProvider implements ImageProvider {

    public static final String TYPE_USER = "user";
    public static final String TYPE_GROUP = "group";

    @Override
    public void uploadProfileImage(final DataListener<Void> listener, byte[] image, String owner, String id) {
        // With no listener there is nowhere to report, so nothing is sent.
        if (listener == null) {
            return;
        }
        if (ArrayUtils.isEmpty(image) || TextUtils.isEmpty(owner) || TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), image);

        // True only for the owners "user" and "group". Any other owner, such as
        // "LocationFloorMapAsset", is sent with false.
        boolean partOwner = owner.equals(TYPE_GROUP) || owner.equals(TYPE_USER);
        RestApiServiceManager.getInstance()
                .uploadProfileImage(requestBody, owner, id, "image.jpg", partOwner)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The server answered, but with a non-2xx status.
                        if (!response.isSuccessful()) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                            return;
                        }
                        listener.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Transport failures, such as no connection, arrive here rather than in
                        // onResponse, and get the same error code.
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }
}
