/*
 * Turns each profile operation into an asynchronous Retrofit call on the RestApiServiceManager
 * singleton and reports the outcome to a DataListener. Responses come as a list of RestResponse
 * wrappers: only the first wrapper's items are read, and single-profile calls use only its first
 * item. Rejected arguments fail with INVALID_INPUT_PARAMETERS before any request, and Retrofit
 * failures become REQUEST_FAILED. Missing or empty bodies become INVALID_RESPONSE. Ids and logins,
 * except updateProfile's social id, pass through EncodeUtils.encodeWithSpace first. The
 * storage-based operations are not served here: one does nothing and two throw.
 */
package com.zaldetra.myit.data.provider.profiles;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.ImageRequest;
import com.zaldetra.myit.data.model.request.OBOPersonSearchRequest;
import com.zaldetra.myit.data.model.request.UpdateProfileRequest;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.util.EncodeUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network provider for network requests related to {@link SocialProfileVO}
 */
public class PeopleProfileNetworkProvider implements PeopleProfileProvider {
    public static final String FOLLOWING_TYPE_USER = "user";
    /**
     * Source of the current user's login for the two-argument following call.
     */
    private PreferencesManager mPreferencesManager;

    /**
     * Constructor of {@link PeopleProfileNetworkProvider} which describes all configuration staff
     */
    public PeopleProfileNetworkProvider() {
        // The preferences manager is fetched once here, so this instance keeps whichever one the
        // application returned at construction.
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void profile(final DataListener<SocialProfileVO> listener, String socialId, SocialItemType type) {
        // The id is encoded, while SocialItemType maps the type to its request parameter form.
        String encodedSocialId = EncodeUtils.encodeWithSpace(socialId);

        String socialTypeParam = SocialItemType.convertFetchProfileSocialTypeParam(type);
        RestApiServiceManager.getInstance().profile(socialTypeParam, encodedSocialId).enqueue(
                new Callback<List<RestResponse<SocialProfileVO>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call,
                                           Response<List<RestResponse<SocialProfileVO>>> response) {
                        // Guards in order against a null response, then a null or empty body, then
                        // an empty first wrapper. Retrofit gives a null body for an unsuccessful
                        // status, so that case ends here too. Example: one wrapper with items [A,
                        // B] yields A; one wrapper with no items yields INVALID_RESPONSE.
                        if (response == null
                                || CollectionUtils.isEmpty(response.body())
                                || CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }

                        SocialProfileVO profile = response.body().get(0).getItems().get(0);
                        // A null first item is also treated as a bad response, so onSuccess never
                        // receives null here.
                        if (profile == null) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }
                        listener.onSuccess(profile);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void uploadProfileAvatar(final DataListener<Void> listener, ImageRequest imageRequest) {
        // MediaType.parse returns null for a string it cannot parse, and OkHttp then builds the
        // body with no content type instead of failing.
        MediaType mediaType = MediaType.parse(imageRequest.getMimeType());
        RequestBody requestBody = RequestBody.create(mediaType, imageRequest.getFileContent());
        // An error answer of the server, like a failure to get a response at all, reaches
        // onError.
        RestApiServiceManager.getInstance().uploadProfileAvatar(requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // An unsuccessful status maps to REQUEST_FAILED here, while unFollow reports the
                // same case as INVALID_RESPONSE.
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // A Void call has no body, so listeners receive null on success.
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void uploadProfilePhoto(final DataListener<Void> listener, ImageRequest imageRequest) {
        // Same body construction and error mapping as uploadProfileAvatar, sent to the profile
        // photo endpoint instead.
        MediaType mediaType = MediaType.parse(imageRequest.getMimeType());
        RequestBody requestBody = RequestBody.create(mediaType, imageRequest.getFileContent());
        RestApiServiceManager.getInstance().uploadProfilePhoto(requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void following(final DataListener<List<SocialProfileVO>> listener, String type) {
        // Fills in the logged-in user's login from preferences, so both following variants share
        // one request path.
        following(listener, type, mPreferencesManager.getUserLogin());
    }

    @Override
    public void following(final DataListener<List<SocialProfileVO>> listener, String type, String userLogin) {
        RestApiServiceManager.getInstance().following(type, EncodeUtils.encodeWithSpace(userLogin))
                .enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call,
                                           Response<List<RestResponse<SocialProfileVO>>> response) {
                        // An empty item list counts as INVALID_RESPONSE, so a user who follows
                        // nothing gets an error and not an empty success; searchOBOPerson handles
                        // the same case the other way.
                        if (response == null
                                || CollectionUtils.isEmpty(response.body())
                                || CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                            listener.onError(ErrorCode.INVALID_RESPONSE);
                            return;
                        }
                        // The first wrapper's item list is handed to the listener directly.
                        List<SocialProfileVO> followerList = response.body().get(0).getItems();
                        listener.onSuccess(followerList);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void searchOBOPerson(DataListener<List<OBOPerson>> listener, String keyword) {
        // A null listener returns without a request; an empty keyword fails with
        // INVALID_INPUT_PARAMETERS before any call.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // The keyword travels inside a request object instead of passing through encodeWithSpace
        // like the ids elsewhere.
        OBOPersonSearchRequest searchRequest = new OBOPersonSearchRequest(keyword);
        RestApiServiceManager.getInstance().searchOBOPerson(searchRequest).enqueue(new Callback<List<RestResponse<OBOPerson>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<OBOPerson>>> call, Response<List<RestResponse<OBOPerson>>> response) {
                if (response == null || CollectionUtils.isEmpty(response.body())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // A first wrapper with no items means no matches and becomes an empty list, so
                // only a missing or empty body is an error.
                if (CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                    listener.onSuccess(new ArrayList<OBOPerson>());
                    return;
                }
                List<OBOPerson> obo = response.body().get(0).getItems();
                listener.onSuccess(obo);
            }

            @Override
            public void onFailure(Call<List<RestResponse<OBOPerson>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void follow(final DataListener<SocialProfileVO> listener, String type, String id) {
        if (listener == null) {
            return;
        }
        // Both type and id must be non-empty; otherwise the listener gets INVALID_INPUT_PARAMETERS
        // and no request is made.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
            RestApiServiceManager.getInstance().follow(type, EncodeUtils.encodeWithSpace(id))
                    .enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
                        @Override
                        public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call,
                                               Response<List<RestResponse<SocialProfileVO>>> response) {
                            if (response == null
                                    || CollectionUtils.isEmpty(response.body())
                                    || CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                                listener.onError(ErrorCode.INVALID_RESPONSE);
                                return;
                            }
                            // The first item of the first wrapper is taken as the followed item's
                            // profile and passed on.
                            SocialProfileVO profile = response.body().get(0).getItems().get(0);
                            listener.onSuccess(profile);
                        }

                        @Override
                        public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                            listener.onError(ErrorCode.REQUEST_FAILED);
                        }
                    });
        } else {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
        }
    }

    @Override
    public void unFollow(final DataListener<Void> listener, String type, final String id) {
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
            // The response body is ignored; an error status counts as failure.
            RestApiServiceManager.getInstance().unFollow(type, EncodeUtils.encodeWithSpace(id)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A null response or a non-2xx status maps to INVALID_RESPONSE here;
                    // REQUEST_FAILED is kept for the transport failure in onFailure.
                    if (response == null || !response.isSuccessful()) {
                        listener.onError(ErrorCode.INVALID_RESPONSE);
                        return;
                    }
                    listener.onSuccess(null);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                }
            });
        } else {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
        }

    }

    @Override
    public void updateProfile(final DataListener<SocialProfileVO> listener, String socialID, String data, byte[] imageFileContent) {
        if (listener == null) {
            return;
        }
        // Only the social id is checked: data may be null or empty and goes into
        // UpdateProfileRequest as given. Unlike the other calls, this id is not passed through
        // encodeWithSpace.
        if (TextUtils.isEmpty(socialID)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().updateProfile(socialID, new UpdateProfileRequest(data)).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                if (response == null || CollectionUtils.isEmpty(response.body()) || CollectionUtils.isEmpty(response.body().get(0).getItems())) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                // The server's first returned item is taken as the updated profile.
                SocialProfileVO profile = response.body().get(0).getItems().get(0);
                listener.onSuccess(profile);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void updateFollowing(DataProvider.CompletionListener listener, boolean isFollowing, SocialItemType type, String id) {
        // nothing to do here, handled by PeopleProfileManager
    }

    @Override
    public void localProfile(DataListener<SocialProfileVO> listener, String socialId) {
        // Throws on every call because this class holds no storage; PeopleProfileManager answers
        // this from DataStorage.
        throw new NotImplementedException(String.format("Should not be called. Method works with Database and should be called from %s only.",
                PeopleProfileManager.class.getSimpleName()));
    }

    @Override
    public void userFullName(DataListener<String> listener, final String socialId) {
        // Throws on every call, as localProfile does; the name lookup lives in
        // PeopleProfileManager, which can read storage.
        throw new NotImplementedException(String.format("Should not be called. Method works with Database and should be called from %s only.",
                PeopleProfileManager.class.getSimpleName()));
    }
}
