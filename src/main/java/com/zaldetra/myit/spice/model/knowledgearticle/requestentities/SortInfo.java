/*
 * Declares no fields or methods, so an instance holds no sort state.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.requestentities;

public class SortInfo {
}
