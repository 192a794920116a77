/*
 * Performs each group operation as an asynchronous Retrofit call through the RestApiServiceManager
 * singleton and reports the outcome through a DataListener. Every method except searchMembers
 * first returns silently on a null listener, then reports INVALID_INPUT_PARAMETERS for missing
 * arguments without sending a request. Transport failures map to REQUEST_FAILED. List responses
 * pass through isResponseValid and handleGroupResponse, which deliver the first response element's
 * profiles or INVALID_RESPONSE. The logged-in user's login, read from PreferencesManager, is
 * supplied as the creator or as the member being added or removed.
 */
package com.zaldetra.myit.data.provider.group;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.GroupCreateRequest;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.QueryParamsBuilder;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is package-private, so outside code reaches it only through GroupManager or other
 * classes in this package.
 */
class GroupNetworkProvider implements GroupProvider {

    /**
     * User preferences
     */
    private PreferencesManager mPreferencesManager;

    /**
     * The preferences manager is taken from the application once, at construction, and reused for
     * every request.
     */
    public GroupNetworkProvider() {
        mPreferencesManager = MyitApplication.getPreferencesManager();
    }

    @Override
    public void createGroup(final DataListener<List<SocialProfileVO>> listener, String name, String description, List<String> members,
                            byte[] image) {
        // With a null listener there is nowhere to report, so the call is dropped without any
        // request.
        if (listener == null) {
            return;
        }
        // Description may be empty or null; only name and the members list are required.
        if (TextUtils.isEmpty(name) || members == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // add current user to the members
        members.add(0, mPreferencesManager.getUserLogin());
        // members was changed just above, so the caller's list must be modifiable and keeps the
        // added login. For example, ["a", "b"] becomes [login, "a", "b"] and is sent in that
        // order. The image argument is not part of this request.
        GroupCreateRequest groupCreateRequest = new GroupCreateRequest(members, description, name);
        RestApiServiceManager.getInstance().createGroup(groupCreateRequest).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                handleGroupResponse(response, listener);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * This uses the same handleGroupResponse path as create, so a group with no members yields
     * INVALID_RESPONSE rather than an empty list.
     */
    @Override
    public void groupMembers(final DataListener<List<SocialProfileVO>> listener, String groupId) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().groupMembers(groupId).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                handleGroupResponse(response, listener);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void addGroupMember(final DataListener<List<SocialProfileVO>> listener, String id) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // The member added is always the logged-in user, not a chosen profile; id names the group.
        final String user = mPreferencesManager.getUserLogin();
        RestApiServiceManager.getInstance().groupAddMember(id, user).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                handleGroupResponse(response, listener);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void removeGroupMember(final DataListener<SocialProfileVO> listener, String id) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        // As with adding, the member removed from group id is always the logged-in user.
        final String user = mPreferencesManager.getUserLogin();
        RestApiServiceManager.getInstance().groupRemoveMember(id, user).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                // Validation guarantees a first element with at least one item, so the chained
                // get(0) calls below stay in range. Only that single profile is returned.
                if (!isResponseValid(response)) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body().get(0).getItems().get(0));
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void updateGroup(final DataListener<List<SocialProfileVO>> listener, String id, String name, String description,
                            List<String> members, byte[] image) {
        if (listener == null) {
            return;
        }
        // Rejects only when name, description and members are all absent, so any one of them is
        // enough. For example, a null name and null members with description "x" still passes.
        // Unlike createGroup, the current user is not added to members.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(description) && members == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        GroupCreateRequest groupCreateRequest = new GroupCreateRequest(members, description, name);
        RestApiServiceManager.getInstance().updateGroup(id, groupCreateRequest).enqueue(new Callback<List<RestResponse<SocialProfileVO>>>() {
            @Override
            public void onResponse(Call<List<RestResponse<SocialProfileVO>>> call, Response<List<RestResponse<SocialProfileVO>>> response) {
                handleGroupResponse(response, listener);
            }

            @Override
            public void onFailure(Call<List<RestResponse<SocialProfileVO>>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void deleteGroup(final DataListener<Void> listener, String id) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().deleteGroup(id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success is judged by HTTP status alone, because a Void call has no body to
                // check; onSuccess then receives null.
                if (response == null || !response.isSuccessful()) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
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
    public void searchMembers(final DataListener<List<SearchAtResponse>> listener, String query){
        // Unlike the other methods, nothing is checked before the request; the query is turned
        // into a parameter map by QueryParamsBuilder.
        Map<String, String> searchAtParams = QueryParamsBuilder.buildSearchGroupMemberParams(query);
        RestApiServiceManager.getInstance().searchAt(searchAtParams).enqueue(new Callback<List<SearchAtResponse>>() {
            @Override
            public void onResponse(Call<List<SearchAtResponse>> call, Response<List<SearchAtResponse>> response) {
                // The body is forwarded as is. Retrofit leaves it null for an unsuccessful HTTP
                // status, so the listener can receive null as well as an empty list.
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<SearchAtResponse>> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Shared by the four list operations. Only the items of the first RestResponse in the body are
     * delivered; any later elements are dropped.
     */
    private void handleGroupResponse(Response<List<RestResponse<SocialProfileVO>>> response,
                                     DataListener<List<SocialProfileVO>> listener) {
        if (!isResponseValid(response)) {
            listener.onError(ErrorCode.INVALID_RESPONSE);
            return;
        }
        listener.onSuccess(response.body().get(0).getItems());
    }

    /**
     * This also covers non-2xx responses, where Retrofit's body is null. For example, a body
     * holding one RestResponse with zero items is invalid, while one with two items is valid.
     */
    private boolean isResponseValid(Response<List<RestResponse<SocialProfileVO>>> response) {
        return response != null && !CollectionUtils.isEmpty(response.body()) && !CollectionUtils.isEmpty(response.body().get(0).getItems());
    }
}
