/*
 * Holds a KnowledgeArticle in responseObject, the same shape as WrappedKnowledgeArticle, and
 * returns it through getResponseObject.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;

public class WrappedKnowledgeComment {
    private KnowledgeArticle responseObject;

    public KnowledgeArticle getResponseObject() {
        return responseObject;
    }
}
