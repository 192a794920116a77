/*
 * Request body for creating a share link, built from a target URI and the parts of a DeepLink;
 * Gson writes the private fields by reflection, so their names are the JSON keys.
 */
package com.zaldetra.myit.spice.request.share;

import com.zaldetra.myit.share.DeepLink;

public class ShareRequest {

    private final String uri;
    private final String resourceType, resourceId;
    private final String sourceType, providerSourceName;

    /**
     * The link and its type must be non-null, because both are dereferenced here; the values are
     * copied once and the fields are final.
     */
    public ShareRequest(String uri, DeepLink link) {
        this.uri = uri;
        resourceType = link.getType().getValue();
        resourceId = link.getId();
        sourceType = link.getSourceType();
        providerSourceName = link.getProviderSourceName();
    }
}
