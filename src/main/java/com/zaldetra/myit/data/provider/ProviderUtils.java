/*
 * Returns the items of the first RestResponse in a Retrofit list body and saves that wrapper's
 * sync time under fetchEntity in preferences.
 */
package com.zaldetra.myit.data.provider;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.response.RestResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ProviderUtils {

    public static <Type> List<Type> process(Response<List<RestResponse<Type>>> response, String fetchEntity) {

        List<RestResponse<Type>> body = response.body();
        // A null or empty body returns a new empty list and skips saving a sync time; any later
        // wrappers are ignored.
        if(body == null || body.size() == 0) {
            return new ArrayList<>();
        }

        RestResponse<Type> restResponse = body.get(0);
        List<Type> items = restResponse.getItems();
        MyitApplication.getPreferencesManager().setSyncTime(fetchEntity, restResponse.getSyncTime());

        return items;

    }

}
