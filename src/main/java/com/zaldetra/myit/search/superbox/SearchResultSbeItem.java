/*
 * Renders a service-broker service search result as a row with an icon, a title, an external link
 * or a rating, a provisioning time, a price, categories and an entitled badge. Rows are recycled
 * through a ViewHolder in the tag. bindViewHolder sets the title and icon from the result, then
 * parses the result's JSON ext data with Gson and drives the other views from it. It hands rating,
 * provisioning-time, price and category display to UnifiedCatalogHelper and SbeUtils. The badge
 * goes through setEntitledBadge from SearchResultEntitleableItem.
 */
package com.zaldetra.myit.search.superbox;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class SearchResultSbeItem extends SearchResultEntitleableItem {

    private static final String TAG = SearchResultSbeItem.class.getSimpleName();

    private final SuperBoxSearchResult mSuperBoxSearchResultItem;

    /**
     * A null result is rejected, so later binds can use it without checks.
     */
    SearchResultSbeItem(SuperBoxSearchResult searchResultItem){
        if (searchResultItem == null){
            throw new IllegalArgumentException("search result is null");
        }
        mSuperBoxSearchResultItem = searchResultItem;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResultItem;
    }

    @Override
    public int getViewType() {
        return TYPE_SBE;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
            ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_sbe_item, parent, false);
            view.setTag(new ViewHolder(view));
        }
        bindViewHolder(mSuperBoxSearchResultItem, (ViewHolder) view.getTag(), imageDownloader);

        return view;
    }

    private void bindViewHolder(SuperBoxSearchResult item,
            ViewHolder viewHolder, ImageDownloader imageDownloader) {
        viewHolder.tvTitle.setText(item.getDisplay());
        // Resetting to the placeholder before any download clears a recycled row's old image, and
        // it leaves the placeholder in place when the URL is null.
        viewHolder.ivIcon.setImageResource(R.drawable.placeholder_cloud_80);
        if(item.getUrl() != null) {
            imageDownloader.load(item.getUrl(), viewHolder
                    .ivIcon);
        }
        try {
            Gson gson = new Gson();
            SbeExtData extData = gson.fromJson(item.getExtData(), SbeExtData.class);
            if(extData != null) {

                // external links show their URL, other services show their rating
                if (extData.isExternalLink()) {

                    viewHolder.tvExternalLink.setText(extData.getExternalUrl());
                    // Visibility is set in both branches because recycled rows may arrive with the
                    // link either shown or hidden.
                    viewHolder.tvExternalLink.setVisibility(View.VISIBLE);
                }
                else {
                    // The ext data rating is scaled by five before it reaches the bar, so a value
                    // of 1 sets 5 and a value of 0 sets 0.
                    viewHolder.rbRating.setRating(5 * extData.getRating());
                    viewHolder.tvExternalLink.setVisibility(View.GONE);
                }
                // Runs after the branch for both kinds of service, and receives the rating bar,
                // its count label, the ext data and the rating container.
                UnifiedCatalogHelper.displayItemRating(viewHolder.rbRating,
                        viewHolder.tvRatingCount, extData, viewHolder.ratingContainer);

                SbeUtils.displaySLALongText(extData.getProvisioningTime(), viewHolder
                        .tvProvisioningTime);

                // The price fields are copied into a ProfilePrice, the type that
                // SbeUtils.displayPrice accepts.
                ProfilePrice price = new ProfilePrice();
                price.setCurrency(extData.getCurrency());
                price.setPaymentSchedule(extData.getPaymentSchedule());
                price.setPaymentType(extData.getPaymentType());
                price.setFreeLabelText(extData.getFreeLabelText());
                price.setPrice(extData.getPrice());
                SbeUtils.displayPrice(viewHolder.tvPrice, price);

                SbeUtils.displayCategories(extData.getCategories(), viewHolder
                        .tvCategory);
                setEntitledBadge(extData.isEntitled(), viewHolder.ivEntitled);
            } else {
                // With no ext data, the rating, rating count and price are hidden, and the link,
                // provisioning time, category and badge are not touched here.
                viewHolder.rbRating.setVisibility(View.GONE);
                viewHolder.tvRatingCount.setVisibility(View.GONE);
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
        } catch (JsonSyntaxException e){
            // The parse failure is logged with the raw ext data, after the title and icon have
            // already been bound.
            Log.e(TAG, "Error parsing SBE extData: " +
                     item.getExtData(), e);
        }
    }


    /**
     * Holds the ten child views, found once per inflated row, including the container that is
     * passed to the rating helper.
     */
    private static class ViewHolder {

        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvExternalLink;
        public LinearLayout ratingContainer;

        public RatingBar rbRating;
        public TextView tvRatingCount;
        public TextView tvProvisioningTime;
        public TextView tvPrice;
        public TextView tvCategory;
        public ImageView ivEntitled;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvExternalLink = (TextView) view.findViewById(R.id.sbe_externalLink);
            ratingContainer = (LinearLayout) view.findViewById(R.id.rating_bar_container_search);
            rbRating = (RatingBar) view.findViewById(R.id.rating);
            tvRatingCount = (TextView) view.findViewById(R.id.ratingCount);
            tvProvisioningTime = (TextView) view.findViewById(R.id.provisioning_time);
            tvPrice = (TextView) view.findViewById(R.id.price);
            tvCategory = (TextView) view.findViewById(R.id.category);
            ivEntitled = (ImageView) view.findViewById(R.id.entitledIcon);
        }
    }
}
