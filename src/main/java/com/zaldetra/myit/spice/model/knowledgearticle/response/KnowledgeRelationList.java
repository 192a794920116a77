/*
 * Holds knowledge relations and a total match count, and extends the raw Response type.
 * getKnowledgeRelations returns the stored objects list itself, which is null if it was never
 * assigned.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeRelation;

import java.util.List;

public class KnowledgeRelationList extends Response {

    private int totalMatches;
    private List<KnowledgeRelation> objects;

    public int getTotalMatches() {
        return totalMatches;
    }

    public List<KnowledgeRelation> getKnowledgeRelations() {
        return objects;
    }
}
