/*
 * Wraps a single private string value and has no accessors.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

public class StatusValue {
    private String value;
}
