/*
 * Contract between result rows and the adapter: each row gives a view type constant from
 * GlobalSearchResultsAdapter, its catalog item for click handling, and builds or rebinds its view.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.util.ImageDownloader;

interface SearchResultItem {

    int getViewType();
    CatalogSectionItem getCatalogSectionItem();
    View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader);
}
