/*
 * Wraps one catalog item as a how-to row for the adapter. It reports the how-to view type,
 * inflates its layout only when no row is recycled and keeps the looked-up views in a ViewHolder
 * stored as the row's tag. Each createView call then fills the title and URL from the catalog
 * item.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.HowToExtData;
import com.zaldetra.myit.util.ImageDownloader;

class SearchResultHowToItem implements SearchResultItem {

    private final CatalogSectionItem mCatalogSectionItem;

    SearchResultHowToItem(CatalogSectionItem catalogSectionItem) {
        // Rejecting null here lets the getter and binding use the item without checks.
        if (catalogSectionItem == null) {
            throw new IllegalArgumentException("catalogSectionItem is null");
        }
        mCatalogSectionItem = catalogSectionItem;
    }

    @Override
    public int getViewType() {
        return GlobalSearchResultsAdapter.VIEW_TYPE_HOWTO;
    }

    @Override
    public CatalogSectionItem getCatalogSectionItem() {
        return mCatalogSectionItem;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled row keeps its holder tag; ListView passes back only rows of the same view
        // type, so the tag is always this class's holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_howto_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder(mCatalogSectionItem, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindViewHolder(CatalogSectionItem catalogSectionItem, ViewHolder holder) {
        // A null or empty label shows "How to" instead.
        holder.tvTitle.setText(TextUtils.isEmpty(catalogSectionItem.getLabel()) ?
                "How to" : catalogSectionItem.getLabel());

        // Assumes how-to items carry HowToExtData; other extra data makes the cast throw.
        HowToExtData howToExtData = (HowToExtData)catalogSectionItem.getExtData();
        holder.tvUrl.setText(howToExtData.getUrl());
    }

    /**
     * Caches the title and URL views so rebinding a recycled row needs no lookups.
     */
    private static class ViewHolder {

        public TextView tvTitle;
        public TextView tvUrl;

        public ViewHolder(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvUrl = (TextView) itemView.findViewById(R.id.url);
        }
    }
}
