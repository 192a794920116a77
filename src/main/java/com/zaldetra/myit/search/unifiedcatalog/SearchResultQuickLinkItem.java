/*
 * Wraps one catalog item as a quick link row for the adapter. It reports the quick link view type,
 * inflates its layout only for a new row and keeps its title and URL views in a ViewHolder set as
 * the row's tag. Every createView call rebinds those views, so a recycled row never keeps another
 * link's text.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.QuickLinkExtData;
import com.zaldetra.myit.util.ImageDownloader;

class SearchResultQuickLinkItem implements SearchResultItem {

    private final CatalogSectionItem mCatalogSectionItem;

    SearchResultQuickLinkItem(CatalogSectionItem catalogSectionItem) {
        // Null is refused at construction so binding and click handling always have an item.
        if (catalogSectionItem == null) {
            throw new IllegalArgumentException("catalogSectionItem is null");
        }
        mCatalogSectionItem = catalogSectionItem;
    }

    @Override
    public int getViewType() {
        return GlobalSearchResultsAdapter.VIEW_TYPE_QUICK_LINK;
    }

    @Override
    public CatalogSectionItem getCatalogSectionItem() {
        return mCatalogSectionItem;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled row already has its holder tag; rows come back only for the same view type,
        // so the cast to this holder is sound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_quick_link_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder(mCatalogSectionItem, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindViewHolder(CatalogSectionItem catalogSectionItem, ViewHolder holder) {
        // A null or empty label shows "Link" instead.
        holder.tvTitle.setText(TextUtils.isEmpty(catalogSectionItem.getLabel()) ?
                "Link" : catalogSectionItem.getLabel());

        // Assumes quick link items carry QuickLinkExtData; other extra data makes the cast throw.
        QuickLinkExtData extData = (QuickLinkExtData)catalogSectionItem.getExtData();
        holder.tvUrl.setText(extData.getUrl());
    }

    /**
     * Holds the looked-up title and URL views so later binds skip findViewById.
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
