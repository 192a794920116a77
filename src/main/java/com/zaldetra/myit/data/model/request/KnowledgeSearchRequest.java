/*
 * Holds the text of a knowledge search, set in the constructor and read back unchanged.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class KnowledgeSearchRequest {
    private String searchText;

    public KnowledgeSearchRequest(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
