/*
 * Response type fixed to a single KnowledgeArticle payload, so callers need no type arguments.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;

public class KnowledgeArticleResponse extends Response<KnowledgeArticle> {
}
