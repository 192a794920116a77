/*
 * Posts a ShareRequest to the share-hyperlink endpoint and returns the JSON reply parsed into a
 * ShareResponse.
 */
package com.zaldetra.myit.spice.request.share;

import com.zaldetra.myit.spice.request.BaseRequest;

public class ShareItemRequest extends BaseRequest<ShareResponse> {

    /**
     * This path has no URI variables, so postForObject is called without any extra arguments.
     */
    private static final String PATH = "/rest/sharehyperlink/";

    private final ShareRequest mShareRequest;

    public ShareItemRequest(ShareRequest request) {
        super(ShareResponse.class);
        this.mShareRequest = request;
    }

    @Override
    public ShareResponse loadData() throws Exception {
        return getRestTemplate().postForObject(buildUriString(PATH), mShareRequest, ShareResponse.class);
    }

}
