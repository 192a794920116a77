/*
 * Fetches the relation list for one knowledge ID with a single GET.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationList;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeRelationListResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

/**
 * A request of getting knowledge relation list.
 */
public class GetKnowledgeRelations extends BaseRequest<KnowledgeRelationList> {

    private static final String PATH = "/rest/relations/knowledge/{id}/knowledge";
    private final String mId;

    public GetKnowledgeRelations(String id) {
        super(KnowledgeRelationList.class);
        mId = id;
    }

    @Override
    public KnowledgeRelationList loadData() throws Exception {
        KnowledgeRelationListResponse[] responses = getRestTemplate().getForObject(buildUriString(PATH),
                KnowledgeRelationListResponse[].class,
                mId);
        // The result sits inside two arrays: the first item of the first wrapper is returned, and
        // an empty array at either level throws ArrayIndexOutOfBoundsException.
        return responses[0].getItems()[0];
    }

}
