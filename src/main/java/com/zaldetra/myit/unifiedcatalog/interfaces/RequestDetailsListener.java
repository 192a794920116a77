package com.zaldetra.myit.unifiedcatalog.interfaces;

/**
 *
 * Executes an action on Request details quantity changed.
 */
public interface RequestDetailsListener {

    /**
     * Receives the new quantity for the request details.
     */
    void onQtyChanged(long newQuantity);
}
