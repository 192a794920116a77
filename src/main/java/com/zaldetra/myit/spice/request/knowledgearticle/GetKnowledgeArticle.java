/*
 * Loads one knowledge article by provider source name and ID, reducing a complex ID to its plain
 * form before the GET; the three constructor values fill the path's placeholders in that order.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.knowledgearticle.utils.ContentHelper;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeArticleResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

public class GetKnowledgeArticle extends BaseRequest<KnowledgeArticle> {

    private static final String PATH = "/rest/myit/knowledge/{providerSourceName}/{id}?preventIncrement={preventIncrement}";

    private String mProviderSourceName;
    private String mId;
    private boolean mPreventIncrement;

    public GetKnowledgeArticle(String providerSourceName, String id, boolean preventIncrement) {
        super(KnowledgeArticle.class);
        this.mProviderSourceName = providerSourceName;
        this.mId = id;
        this.mPreventIncrement = preventIncrement;
    }

    @Override
    public KnowledgeArticle loadData() throws Exception {
        // Strip complex RKM ID into simple one.
        if (ContentHelper.isRkmIdComplex(mId)) {
            // Overwrites mId, so a rerun of loadData sends the already reduced ID.
            mId = ContentHelper.extractRkmIdFromComplexId(mId);
        }
        KnowledgeArticleResponse[] response = getRestTemplate().getForObject(buildUriString(PATH),
                KnowledgeArticleResponse[].class,
                mProviderSourceName,
                mId,
                mPreventIncrement);
        // Returns the first item of the first wrapper; an empty array at either level throws
        // ArrayIndexOutOfBoundsException.
        return response[0].getItems()[0];
    }

}
