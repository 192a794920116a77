/*
 * Fetches the attachment metadata for one knowledge item, expanding the provider source name and
 * ID into the path in that order.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.spice.model.knowledgearticle.response.AttachmentInfoResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

import org.springframework.web.client.RestTemplate;

public class GetKnowledgeAttachmentInfo extends BaseRequest<AttachmentInfo[]> {

    private static final String PATH = "/rest/myit/attachment/info/knowledge/{providerSourceName}/{id}";
    private String mProviderSourceName;
    private final String mId;

    public GetKnowledgeAttachmentInfo(String providerSourceName, String id) {
        super(AttachmentInfo[].class);
        mProviderSourceName = providerSourceName;
        mId = id;
    }

    @Override
    public AttachmentInfo[] loadData() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        AttachmentInfoResponse[] response = restTemplate.getForObject(buildUriString(PATH),
                AttachmentInfoResponse[].class,
                mProviderSourceName,
                mId);
        // Only the first response wrapper is read and its item array is returned as is; an empty
        // response array throws ArrayIndexOutOfBoundsException.
        return response[0].getItems();
    }

}
