/*
 * Filters knowledge relations down to those that link to knowledge items by reference, in either
 * direction.
 */
package com.zaldetra.myit.knowledgearticle.fragments;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeRelation;
import com.zaldetra.myit.spice.model.knowledgearticle.RelationItemType;
import com.zaldetra.myit.spice.model.knowledgearticle.RelationshipType;

import java.util.ArrayList;
import java.util.List;

public class RelatedArticleCriterion implements Criteria<KnowledgeRelation> {

    @Override
    public List<KnowledgeRelation> meetCriteria(List<KnowledgeRelation> persons) {
        List<KnowledgeRelation> result = new ArrayList<KnowledgeRelation>();
        for (KnowledgeRelation kr : persons){
            // A relation is kept when its relationship is REFERENCES or REFERENCED_BY and its item
            // type is KNOWLEDGE. The input is not changed, order is kept, and empty input gives an
            // empty list.
            if ((RelationshipType.REFERENCES.equals(kr.getRelationshipType()) || RelationshipType.REFERENCED_BY.equals(kr.getRelationshipType())) && RelationItemType.KNOWLEDGE.equals(kr.getType())) {
                result.add(kr);
            }
        }
        return result;
    }
}
