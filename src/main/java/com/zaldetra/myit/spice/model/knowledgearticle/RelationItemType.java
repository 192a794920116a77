/*
 * Enum whose single constant, KNOWLEDGE, Gson maps from the JSON string "knowledge".
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import com.google.gson.annotations.SerializedName;

public enum RelationItemType {
    @SerializedName("knowledge")
    KNOWLEDGE
}
