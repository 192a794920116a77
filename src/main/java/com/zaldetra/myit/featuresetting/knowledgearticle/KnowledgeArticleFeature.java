/*
 * Knowledge article capabilities that metadata can mark as not supported.
 */
package com.zaldetra.myit.featuresetting.knowledgearticle;

public enum KnowledgeArticleFeature {
    ATTACHMENTS,
    COMMENTS,
    RELATED_ARTICLES,
    RATING
}
