/*
 * Renders an RKM search result as a row with an icon, a title and a preview button. Rows are
 * inflated once and recycled through a ViewHolder in the row's tag. Each bind loads the icon from
 * the result URL, sets the title through SuperboxTextView.setSuperboxText, and installs a click
 * handler that opens the preview for this result's provider source name and id.
 */
package com.zaldetra.myit.search.superbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.LaunchHelper;

class SearchResultRkmItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultRkmItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null){
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }
    
    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
            ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_rkm_item, parent, false);
            view.setTag(new ViewHolder(view));
        }
        // The inflater's context is passed on so that the preview click can launch from it later.
        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) view.getTag(), imageDownloader,
                inflater.getContext());
        return view;
    }

    private void bindViewHolder(final SuperBoxSearchResult item,
            ViewHolder viewHolder, ImageDownloader imageDownloader, final Context context) {
        imageDownloader.load(item.getUrl(), viewHolder.ivIcon,
                R.color.unified_catalog_placeholder_gray, R.drawable.ic_how_to);
        viewHolder.tvTitle.setSuperboxText(item.getDisplay());
        // A new listener is set on every bind and replaces the one left by any earlier result on
        // this recycled row, so a click previews the result bound last.
        viewHolder.preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both item and context are final so the anonymous listener can capture them.
                LaunchHelper.showRkmPreview(context, item.getProviderSourceName(), item.getId());
            }
        });

    }

    @Override
    public int getViewType() {
        return TYPE_RKM;
    }

    private static class ViewHolder {
        public ImageView ivIcon;
        public SuperboxTextView tvTitle;
        public View preview;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (SuperboxTextView) view.findViewById(R.id.title);
            preview = view.findViewById(R.id.preview_button);
        }
    }
}
