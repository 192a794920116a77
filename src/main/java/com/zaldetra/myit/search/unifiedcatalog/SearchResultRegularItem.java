/*
 * Turns one catalog search result that has no dedicated layout into a list row with an icon, a
 * title and a secondary line. createView reuses a recycled row when one is given. Only when none
 * is given does it inflate a new row and cache its child views in an ItemViewHolder tag.
 * bindViewHolder then rewrites the title, rating visibility, secondary text and icon for the
 * current item. Both the icon and the secondary text are chosen by switching on the item's source
 * type: RKM and how-to entries get fixed drawables and labels, while other types use the image URL
 * and the item's first category.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Regular catalog search result item
 */
class SearchResultRegularItem implements SearchResultItem {

    /**
     * Source item; the constructor rejects null, so each later bind can dereference it directly.
     */
    private final CatalogSectionItem mCatalogSectionItem;

    /**
     * Regular catalog search result item
     *
     * @param catalogSectionItem Source item
     */
    SearchResultRegularItem(CatalogSectionItem catalogSectionItem) {
        if (catalogSectionItem == null) {
            throw new IllegalArgumentException("catalogSectionItem is null");
        }
        mCatalogSectionItem = catalogSectionItem;
    }

    @Override
    public CatalogSectionItem getCatalogSectionItem() {
        return mCatalogSectionItem;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
                           ImageDownloader imageDownloader) {

        // The cast below assumes that a recycled row was inflated from this same layout and
        // carries an ItemViewHolder in its tag.
        if (convertView == null) {// if there's no view to re-use, inflate a brand new view for row
            convertView = inflater.inflate(R.layout.search_regular_item, parent, false);
            convertView.setTag(new ItemViewHolder(convertView));
        }

        bindViewHolder(mCatalogSectionItem, (ItemViewHolder) convertView.getTag(), imageDownloader);
        return convertView;
    }

    private void bindViewHolder(final CatalogSectionItem item, final ItemViewHolder holder,
                                final ImageDownloader loader) {

        // A null or empty label falls back to a fixed placeholder string instead of leaving the
        // title blank.
        holder.tvTitle.setSuperboxText(
                TextUtils.isEmpty(item.getLabel()) ? "Dummy title may be 2 lines long or more... "
                        : item.getLabel());
        // The layout's rating bar is hidden on every bind, so this row type never shows a rating,
        // even on a recycled row.
        holder.ratingBar.setVisibility(View.GONE);
        holder.tvSectionName.setText(getItemAdditionalText(mCatalogSectionItem));

        setItemImage(item, holder, loader);
    }

    /**
     * Loads images into item icon view
     *
     * @param item   Item to display
     * @param holder View holder with image views
     * @param loader Image downloader
     */
    private void setItemImage(CatalogSectionItem item, ItemViewHolder holder,
                              ImageDownloader loader) {

        // RKM, HOW_TO and QUICK_LINK entries always get their bundled drawable and never download.
        // Every other type downloads only when the image URL is non-empty, and otherwise also uses
        // the drawable from getImagePlaceholder.
        switch (item.getSourceType()) {
            case RKM:
            case HOW_TO:
            case QUICK_LINK:
                holder.ivIcon.setImageResource(getImagePlaceholder(item));
                break;
            default:

                final String imageUrl = item.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    loader.load(imageUrl, holder.ivIcon, R.color.unified_catalog_placeholder_gray,
                            getImagePlaceholder(item));
                } else {
                    holder.ivIcon.setImageResource(getImagePlaceholder(item));
                }
        }
    }

    /**
     * Finds correct resource ID for icon image based on source type
     *
     * @param item Item to be displayed
     * @return Resource ID for the predefined item image
     */
    private int getImagePlaceholder(CatalogSectionItem item) {
        // Example mapping: SRM gives ic_srd, QUICK_LINK gives the quick link circle, HOW_TO and
        // RKM share ic_how_to, and any other type gets the generic catalog placeholder.
        int image;
        switch (item.getSourceType()) {
            case SRM:
                image = R.drawable.ic_srd;
                break;
            case QUICK_LINK:
                image = R.drawable.ic_quick_link_circle;
            break;
            case HOW_TO:
            case RKM:
                image = R.drawable.ic_how_to;
                break;
            default:
                image = R.drawable.unified_catalog_icon_placeholder;
        }
        return image;
    }

    /**
     * Secondary line: HOW_TO shows a literal How-To and RKM shows RKM. Any other type shows
     * element 0 of the list returned by CatalogSectionItem.getItemCategories for this item.
     */
    private String getItemAdditionalText(CatalogSectionItem item) {
        String additionalText;
        switch (item.getSourceType()) {
            case HOW_TO:
                additionalText = "How-To";
                break;
            case RKM:
                additionalText = "RKM";
                break;
            default:
                additionalText = CatalogSectionItem.getItemCategories(item).get(0);
                break;
        }
        return additionalText;
    }

    /**
     * Caches the child view lookups once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ItemViewHolder {
        public ImageView ivIcon;
        public SuperboxTextView tvTitle;
        public RatingBar ratingBar;
        public TextView tvSectionName;

        public ItemViewHolder(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.icon);
            tvTitle = (SuperboxTextView) v.findViewById(R.id.title);
            tvSectionName = (TextView) v.findViewById(R.id.section_name);
            ratingBar = (RatingBar) v.findViewById(R.id.rating);
        }
    }
    

    /**
     * Reports which row layout this item uses, as a GlobalSearchResultsAdapter constant.
     */
    @Override
    public int getViewType() {
        return GlobalSearchResultsAdapter.VIEW_TYPE_REGULAR_ITEM;
    }
}
