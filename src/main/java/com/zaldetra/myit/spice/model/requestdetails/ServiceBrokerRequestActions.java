/*
 * Names the action strings a request's availableActions can hold and parses a JSON array of them
 * into a list.
 */
package com.zaldetra.myit.spice.model.requestdetails;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ServiceBrokerRequestActions {
    public static final String COMMENT = "COMMENT";
    public static final String CANCEL_REQUEST = "CANCEL_REQUEST";

    private ServiceBrokerRequestActions(){}

    public static List<String> fromJson(String json){
        String[] actions = new Gson().fromJson(json, String[].class);
        // The list is fixed-size and backed by the parsed array, so add or remove throws.
        return Arrays.asList(actions);
    }

}
