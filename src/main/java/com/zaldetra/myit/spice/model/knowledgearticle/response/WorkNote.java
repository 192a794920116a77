/*
 * Holds one private notes string and has no accessors.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

public class WorkNote {

    private String notes;
}
