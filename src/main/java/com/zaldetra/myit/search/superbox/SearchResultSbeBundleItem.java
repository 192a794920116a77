/*
 * Renders a service-broker bundle search result as a row with an icon, a title, a bundled-service
 * count, a provisioning time, a price, categories and an entitled badge. createView inflates or
 * recycles a row whose ViewHolder lives in its tag, and bindViewHolder fills it. The title and
 * icon come from the result, and the other views are read from the result's JSON ext data, parsed
 * with Gson. The badge is set through setEntitledBadge, inherited from
 * SearchResultEntitleableItem.
 */
package com.zaldetra.myit.search.superbox;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class SearchResultSbeBundleItem extends SearchResultEntitleableItem {

    private static final String TAG = SearchResultSbeBundleItem.class.getSimpleName();

    private final SuperBoxSearchResult mSuperBoxSearchResultItem;

    /**
     * A null result is rejected up front, because bindViewHolder dereferences it without checking.
     */
    SearchResultSbeBundleItem(SuperBoxSearchResult searchResultItem) {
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
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
            ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_sbe_bundle_item, parent, false);
            view.setTag(new ViewHolder(view));
        }
        bindViewHolder(mSuperBoxSearchResultItem, (ViewHolder) view.getTag(), imageDownloader);
        return view;
    }

    private void bindViewHolder(SuperBoxSearchResult item,
            ViewHolder viewHolder, ImageDownloader imageDownloader) {
        viewHolder.tvTitle.setText(item.getDisplay());
        // The placeholder is set before any download, so a recycled row drops the previous
        // result's image, and when the URL is null the placeholder stays as the icon.
        viewHolder.ivIcon.setImageResource(R.drawable.placeholder_cloud_80);
        if (item.getUrl() != null) {
            imageDownloader.load(item.getUrl(), viewHolder
                    .ivIcon);
        }
        try {
            Gson gson = new Gson();
            SbeExtData extData = gson.fromJson(item.getExtData(), SbeExtData.class);
            if (extData != null) {
                Resources res = viewHolder.tvBundleItems.getContext().getResources();
                // The bundle size is passed twice: once to pick the plural form and once as the
                // format argument. With three bundled services, the form for that count is chosen
                // and formatted with 3.
                viewHolder.tvBundleItems.setText(
                        res.getQuantityString(R.plurals.sbe_bundle_items,
                                extData.getBundledServices().size(),
                                extData.getBundledServices().size()));

                SbeUtils.displaySLALongText(extData.getProvisioningTime(), viewHolder.tvProvisioningTime);

                // The ext data's price fields are copied into a ProfilePrice, the type that
                // SbeUtils.displayPrice takes.
                ProfilePrice price = new ProfilePrice();
                price.setCurrency(extData.getCurrency());
                price.setPaymentSchedule(extData.getPaymentSchedule());
                price.setPaymentType(extData.getPaymentType());
                price.setFreeLabelText(extData.getFreeLabelText());
                price.setPrice(extData.getPrice());
                SbeUtils.displayPrice(viewHolder.tvPrice, price);

                SbeUtils.displayCategories(extData.getCategories(), viewHolder.tvCategory);
                setEntitledBadge(extData.isEntitled(), viewHolder.ivEntitled);
            } else {
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
        } catch (JsonSyntaxException e) {
            // The parse failure is logged with the raw ext data. The title and icon are already
            // bound at this point, and no detail view is updated.
            Log.e(TAG, "Error parsing SBE extData: " + item.getExtData(), e);
        }
    }

    @Override
    public int getViewType() {
        return TYPE_SBE_BUNDLE;
    }

    /**
     * Caches the seven child views, found once per inflated row.
     */
    private static class ViewHolder {

        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvBundleItems;
        public TextView tvProvisioningTime;
        public TextView tvPrice;
        public TextView tvCategory;
        public ImageView ivEntitled;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvBundleItems = (TextView) view.findViewById(R.id.bundle_items);
            tvProvisioningTime = (TextView) view.findViewById(R.id.provisioning_time);
            tvPrice = (TextView) view.findViewById(R.id.price);
            tvCategory = (TextView) view.findViewById(R.id.category);
            ivEntitled = (ImageView) view.findViewById(R.id.entitledIcon);
        }
    }
}
