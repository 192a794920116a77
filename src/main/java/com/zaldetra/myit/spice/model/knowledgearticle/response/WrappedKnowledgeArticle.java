/*
 * Wraps one KnowledgeArticle in the responseObject field, which getResponseObject returns.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;

public class WrappedKnowledgeArticle {
    private KnowledgeArticle responseObject;

    public KnowledgeArticle getResponseObject() {
        return responseObject;
    }
}
