/*
 * Holds the text, owner id and asset id of an issue report on an asset. Each is set separately and
 * starts as null.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class AssetIssueReportRequest {
    private String text;
    private String ownerId;
    private String assetId;

    public void setText(String text) {
        this.text = text;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
