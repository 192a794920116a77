/*
 * Renders a request search result as a row with an icon and a title, and reuses recycled rows
 * through a ViewHolder kept in the row's tag. The icon URL comes from the result itself, except
 * for service-broker sources, whose JSON ext data supplies it instead. The image downloader handed
 * down from the adapter then loads that URL into the icon view.
 */
package com.zaldetra.myit.search.superbox;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class SearchResultRequestItem implements SearchResultItem {

    private final String TAG = SearchResultRequestItem.class.getSimpleName();

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultRequestItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null){
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup
            parent, ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_request_item, parent, false);
            view.setTag(new ViewHolder(view));
        }

        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) view.getTag(), imageDownloader);


        return view;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    private void bindViewHolder(SuperBoxSearchResult item,
            ViewHolder viewHolder, ImageDownloader imageDownloader) {
        // This is the icon source for every result, and only the service-broker branch below may
        // replace it.
        String imageUrl = item.getUrl();
        // The source match ignores case, so "SBE" and "sbe" both take this branch.
        if ("sbe".equalsIgnoreCase(item.getSource()) ||
                "ServiceBrokerRequest".equalsIgnoreCase(item.getSource())) {
            try {
                Gson gson = new Gson();
                SbeExtData extData = gson.fromJson(item.getExtData(), SbeExtData.class);
                if (extData != null) {
                    // Parsed ext data replaces the URL even when its image URL is null. Only a
                    // null parse result or a syntax error keeps the result's own URL.
                    imageUrl = extData.getImageUrl();
                }
            } catch (JsonSyntaxException e) {
                // Malformed ext data is logged with its raw text, and binding carries on with the
                // result's URL.
                Log.e(TAG, "Error parsing SBE extData: " + item.getExtData(), e);
            }
        }
        imageDownloader.load(imageUrl, viewHolder.ivIcon,
                        R.drawable.abs__progress_medium_holo, R.drawable.header_request);
        viewHolder.tvTitle.setText(item.getDisplay());
    }

    @Override
    public int getViewType() {
        return TYPE_REQUEST;
    }

    private static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.icon);
            tvTitle = (TextView) view.findViewById(R.id.title);
        }
    }
}
