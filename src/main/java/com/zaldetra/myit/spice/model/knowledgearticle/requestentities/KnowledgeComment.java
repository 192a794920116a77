/*
 * Carries one worknote string, which only the constructor sets.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.requestentities;

public class KnowledgeComment {

    private String worknote;

    public KnowledgeComment(String worknote) {
        this.worknote = worknote;
    }
}
