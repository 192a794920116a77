package com.zaldetra.myit.featuresetting.knowledgearticle;

/**
 * Knowledge article verify method
 */
public enum VerifyMethod {
    /**
     * Verification based on the approval metadata
     */
    BY_APPROVAL_METADATA,
    /**
     * Verification based on the knowledge article metadata
     */
    BY_KNOWLEDGE_ARTICLE_METADATA
}
