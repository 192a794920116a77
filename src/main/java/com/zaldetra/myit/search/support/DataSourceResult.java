package com.zaldetra.myit.search.support;

import java.util.List;

/**
 * Search results of a single data source
 */
public class DataSourceResult {

    public List<SupportSearchResult> items;
    public long syncTime;
    public int numMatch;
    public String dataSourceName;
}
