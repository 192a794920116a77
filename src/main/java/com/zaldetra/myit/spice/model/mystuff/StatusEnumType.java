/*
 * Status levels that Gson maps from identical upper-case JSON strings. A string matching none of
 * them yields null.
 */
package com.zaldetra.myit.spice.model.mystuff;

import com.google.gson.annotations.SerializedName;

public enum StatusEnumType {

    @SerializedName("SUCCESS")
    SUCCESS,

    @SerializedName("INFO")
    INFO,

    @SerializedName("WARNING")
    WARNING,

    @SerializedName("CRITICAL")
    CRITICAL,

    @SerializedName("SUBMITTING")
    SUBMITTING
}
