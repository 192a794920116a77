/*
 * Response type whose payload is a KnowledgeRelationList.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;

public class KnowledgeRelationListResponse extends Response<KnowledgeRelationList> {
}
