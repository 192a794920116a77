/*
 * Shows a single service catalog search result as a row with an icon, a title, a rating, price,
 * category, an entitlement badge, provisioning time and an optional external link. createView
 * inflates a row and caches its children in a ViewHolder tag only when no recycled row is given.
 * bindViewHolder then refreshes every field for the current item. Nearly all values come from the
 * item's ext data, which is cast to SbeExtData, so an item with any other ext data type fails at
 * bind time. UnifiedCatalogHelper draws the rating, SbeUtils draws price, category and
 * provisioning text, and the entitleable base class sets the badge.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * SBE item catalog search result
 */
class SearchResultSbeItem extends SearchResultEntitleableItem {
    /**
     * Source item; the constructor rejects null, so binding can dereference it freely.
     */
    private final CatalogSectionItem mCatalogSectionItem;

    SearchResultSbeItem(CatalogSectionItem catalogSectionItem) {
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
        if (convertView == null) {
            // if there's no view to re-use, inflate a brand new view for row
            convertView = inflater.inflate(R.layout.search_sbe_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // Binding runs for new and recycled rows alike, because a recycled row still shows the
        // previous item until it is rebound.
        bindViewHolder(mCatalogSectionItem, (ViewHolder) convertView.getTag(), imageDownloader);
        return convertView;
    }

    private void bindViewHolder(final CatalogSectionItem item, ViewHolder holder,
            final ImageDownloader loader) {
        loader.load(item.getImageUrl(), holder.ivIcon);

        holder.tvTitle.setText(TextUtils.isEmpty(item.getLabel()) ? "SBE item" : item.getLabel());
        // Precondition: the ext data must be SbeExtData; any other type throws ClassCastException
        // here.
        SbeExtData sbeExtData = (SbeExtData) item.getExtData();

        // The price view is made visible on every bind, before displayPrice fills its text, so a
        // recycled row starts from the same visibility.
        holder.tvPrice.setVisibility(View.VISIBLE);

        // The rating bar, the count label and their container are all handed to the helper
        // together with the ext data; this class sets none of them itself.
        UnifiedCatalogHelper.displayItemRating(holder.rbRating, holder.ratingCounterTextView,
                sbeExtData, holder.ratingContainer);

        // A ProfilePrice is built from five ext data fields because that is the argument type
        // displayPrice takes.
        ProfilePrice profilePrice = new ProfilePrice();
        profilePrice.setCurrency(sbeExtData.getCurrency());
        profilePrice.setPaymentSchedule(sbeExtData.getPaymentSchedule());
        profilePrice.setPaymentType(sbeExtData.getPaymentType());
        profilePrice.setFreeLabelText(sbeExtData.getFreeLabelText());
        profilePrice.setPrice(sbeExtData.getPrice());
        SbeUtils.displayPrice(holder.tvPrice, profilePrice);

        SbeUtils.displayCategories(sbeExtData.getCategories(), holder.tvCategory);
        super.setEntitledBadge(sbeExtData.isEntitled(), holder.ivEntitled);

        SbeUtils.displaySLALongText(sbeExtData.getProvisioningTime(), holder.tvProvisioningTime);

        if (item.getExtData() instanceof SbeExtData) {
            SbeExtData extData = (SbeExtData) item.getExtData();

            // Visibility is set in both branches, so a recycled row does not keep the previous
            // item's link.
            if (extData.isExternalLink()) {
                holder.tvExternalLink.setText(extData.getExternalUrl());
                holder.tvExternalLink.setVisibility(View.VISIBLE);
            } else {
                holder.tvExternalLink.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getViewType() {
        return GlobalSearchResultsAdapter.VIEW_TYPE_SBE;
    }

    /**
     * Holds the child views, looked up once per inflated row and kept in the row's tag.
     */
    private static class ViewHolder {

        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvExternalLink;
        public LinearLayout ratingContainer;
        public RatingBar rbRating;
        public TextView ratingCounterTextView;
        public TextView tvProvisioningTime;
        public TextView tvPrice;
        public TextView tvCategory;
        public ImageView ivEntitled;

        public ViewHolder(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.icon);
            tvTitle = (TextView) v.findViewById(R.id.title);
            tvExternalLink = (TextView) v.findViewById(R.id.sbe_externalLink);
            ratingContainer = (LinearLayout) v.findViewById(R.id.rating_bar_container_search);
            rbRating = (RatingBar) v.findViewById(R.id.rating);
            ratingCounterTextView = (TextView) v.findViewById(R.id.ratingCount);
            tvProvisioningTime = (TextView) v.findViewById(R.id.provisioning_time);
            tvPrice = (TextView) v.findViewById(R.id.price);
            tvCategory = (TextView) v.findViewById(R.id.category);
            ivEntitled = (ImageView) v.findViewById(R.id.entitledIcon);
        }
    }
}
