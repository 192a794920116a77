/*
 * Callback through which an updated knowledge article is delivered after its rating changes.
 */
package com.zaldetra.myit.knowledgearticle.fragments;

import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;

public interface RatingUpdateListener {
    public void onRatingUpdated(KnowledgeArticle updatedKnowledgeArticle);
}
