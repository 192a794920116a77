/*
 * Gson maps the JSON value "references" to REFERENCES and "referencedby" to REFERENCED_BY.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import com.google.gson.annotations.SerializedName;

public enum RelationshipType {
    @SerializedName("references")
    REFERENCES,
    @SerializedName("referencedby")
    REFERENCED_BY
}
