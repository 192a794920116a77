/*
 * Fetches the user profile for one user id from a REST endpoint and returns the response body as
 * an array of UserResponse.
 */
package com.zaldetra.myit.menu.request;

import com.zaldetra.myit.menu.response.UserResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

public class GetUserProfile extends BaseRequest<UserResponse[]> {

    private String userId;
    public static final String PATH = "/rest/v2/profile?element_id={userId}&type=user";

    public GetUserProfile(String userId) {
        super(UserResponse[].class);
        this.userId = userId;
    }

    @Override
    public UserResponse[] loadData() throws Exception {
        String path = buildUriString(PATH);
        // getForObject fills the {userId} variable with the id.
        return getRestTemplate().getForObject(path, UserResponse[].class, userId);
    }
}
