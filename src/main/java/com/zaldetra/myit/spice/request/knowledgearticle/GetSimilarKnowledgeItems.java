/*
 * Asks for knowledge items similar to a given one, sending the provider source name, the ID and a
 * cleaned title as path segments.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationList;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationListResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

/**
 * A request of getting all similar knowledge items ids by current one.
 */
public class GetSimilarKnowledgeItems extends BaseRequest<KnowledgeRelationList> {

    private static final String PATH = "/rest/knowledgesearch/similar/{providerSourceName}/{id}/{title}";
    private final String mProviderSourceName, mId, mTitle;

    public GetSimilarKnowledgeItems(final String providerSourceName, final String id, final String title) {
        super(KnowledgeRelationList.class);
        mProviderSourceName = providerSourceName;
        mId = id;
        // Strips every '[', ']' and '/' so the title stays one path segment; for example, "VPN
        // [v2]/setup" becomes "VPN v2setup". A null title throws NullPointerException here.
        mTitle = title.replaceAll("\\[|\\]|/", "");
    }

    @Override
    public KnowledgeRelationList loadData() throws Exception {
        KnowledgeRelationListResponse[] responses = getRestTemplate().getForObject(
                buildUriString(PATH),
                KnowledgeRelationListResponse[].class,
                mProviderSourceName,
                mId,
                mTitle);
        // Returns the first item of the first wrapper, as the relation list request does.
        return responses[0].getItems()[0];
    }

}
