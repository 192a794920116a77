/*
 * Response type whose payload is a WrappedKnowledgeArticle.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;

public class WrappedKnowledgeArticleResponse extends Response<WrappedKnowledgeArticle> {
}
