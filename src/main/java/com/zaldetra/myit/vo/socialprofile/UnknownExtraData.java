/*
 * ProfileExtraData subtype whose package-private constructor ignores its JSON argument, so it adds
 * no fields of its own.
 */
package com.zaldetra.myit.vo.socialprofile;

import org.json.JSONObject;

public class UnknownExtraData extends ProfileExtraData {

    private static final long serialVersionUID = 8330382899388994616L;
    public static final String EXTRA_UNKNOWN_OVERLAY_KEY = "unknown";

    UnknownExtraData(JSONObject jsonObject) {
        // nothing more to do with that
    }
}
