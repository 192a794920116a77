/*
 * Request body for reserving one asset over a time span, filled through setters only.
 */
package com.zaldetra.myit.data.model.request;

/**
 * Reservation of an asset from startOfDay to endOfDay (milliseconds).
 */
public class ReserveAssetRequest {

    private String assetId;
    /**
     * Both bounds default to 0 when their setter is never called.
     */
    private long startOfDay;
    private long endOfDay;

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setStartOfDay(long startOfDay) {
        this.startOfDay = startOfDay;
    }

    public void setEndOfDay(long endOfDay) {
        this.endOfDay = endOfDay;
    }
}
