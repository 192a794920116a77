/*
 * Timeline item kinds; Gson reads the JSON names sbe_review and microblog into them.
 */
package com.zaldetra.myit.spice.model.timeline;

import com.google.gson.annotations.SerializedName;

public enum TimelineFeedObjectType {
    @SerializedName("sbe_review")
    SBE_REVIEW, @SerializedName("microblog")
    MICROBLOG;
}
