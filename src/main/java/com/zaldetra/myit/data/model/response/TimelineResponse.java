package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.FeedItem;

import java.util.List;

/**
 * One page of a timeline: its feed items, whether more may follow, and the filter it was asked
 * with.
 */
public class TimelineResponse {

    private List<FeedItem> items;
    private boolean hasMore;
    private String filter;

    public List<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> items) {
        this.items = items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
