/*
 * Response type whose payload is a KnowledgeArticleList page.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;

public class KnowledgeArticleListResponse extends Response<KnowledgeArticleList >{
}
