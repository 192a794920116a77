/*
 * Renders an SRD search result, inflated from the search_srm_item layout, as a row with an icon, a
 * title, a category name and an entitled badge. createView reuses recycled rows through a
 * ViewHolder in the tag. bindViewHolder then loads the icon from the result URL and reads the
 * category from JSON ext data parsed as SrmExtData.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SrmExtData;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class SearchResultSrdItem extends SearchResultEntitleableItem {

    private final SuperBoxSearchResult mSuperBoxSearchResultItem;

    /**
     * Null results are rejected, so binding can dereference the stored result freely.
     */
    SearchResultSrdItem(SuperBoxSearchResult searchResultItem){
        if (searchResultItem == null){
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResultItem = searchResultItem;
    }

    @Override
    public int getViewType() {
        return TYPE_SRD;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
            ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_srm_item, parent, false);
            view.setTag(new ViewHolder(view));
        }

        bindViewHolder(mSuperBoxSearchResultItem, (ViewHolder) view.getTag(), imageDownloader);
        return view;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResultItem;
    }

    private void bindViewHolder(final SuperBoxSearchResult item,
            ViewHolder viewHolder,
            ImageDownloader imageDownloader) {
        imageDownloader.load(item.getUrl(), viewHolder.ivIcon,
                R.drawable.abs__progress_medium_holo, R.drawable.assistant_categorysrd_form);
        viewHolder.tvTitle.setText(item.getDisplay());

        // Gson returns null for null or empty ext data, and malformed ext data is read as none.
        // The category is then cleared.
        SrmExtData srmExtData = null;
        try {
            srmExtData = new Gson().fromJson(item.getExtData(), SrmExtData.class);
        } catch (JsonSyntaxException e) {
            srmExtData = null;
        }
        if (srmExtData != null) {
            viewHolder.tvCategory.setText(srmExtData.getCategoryName());
            // Any parsed ext data marks the row as entitled, so the badge follows whether ext data
            // exists and not a field inside it.
            setEntitledBadge(true, viewHolder.ivEntitled);

        } else {
            // Clearing the text stops a recycled row from showing the previous result's category,
            // and the badge is not changed in this branch.
            viewHolder.tvCategory.setText(null);
        }
    }

    /**
     * Caches the icon, title, category and badge views, found once per inflated row.
     */
    private static class ViewHolder {

        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvCategory;
        public ImageView ivEntitled;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvCategory = (TextView) view.findViewById(R.id.category);
            ivEntitled = (ImageView) view.findViewById(R.id.entitledIcon);
        }
    }
}
