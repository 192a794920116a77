/*
 * Holds a list of knowledge article items and a total match count, and extends the raw Response
 * type. getArticles returns the stored objects list itself rather than a copy.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticleListItem;

import java.util.List;

public class KnowledgeArticleList extends Response {

    private int totalMatches;

    private List<KnowledgeArticleListItem> objects;

    public int getTotalMatches() {
        return totalMatches;
    }

    public List<KnowledgeArticleListItem> getArticles() {
        return objects;
    }
}
