/*
 * Renders a "HowTo" search result as a row with its display text and a source line. The source
 * comes from the result's extData JSON, which Gson maps onto the nested HowToExtData model on
 * every bind. The layout and its two text views are inflated and cached once per new view.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;

/**
 * Implements {@link com.zaldetra.myit.search.superbox.SearchResultItem} for types: HowTo.
 */
class SearchResultHowToItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultHowToItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // Reuse relies on the recycled view's tag being this class's ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_howto_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindViewHolder(SuperBoxSearchResult superBoxSearchResult, ViewHolder holder) {
        holder.tvTitle.setText(superBoxSearchResult.getDisplay());
        // extData is parsed on every bind. The url text is only set when extData parses to an
        // object. Null extData clears it.
        HowToExtData howToExtData = new Gson().fromJson(superBoxSearchResult.getExtData(), HowToExtData.class);
        if (howToExtData != null) {
            // If the JSON parses but has no "source" member, source stays null and the url line is
            // cleared.
            holder.tvUrl.setText(howToExtData.source);
        } else {
            holder.tvUrl.setText(null);
        }
    }

    @Override
    public int getViewType() {
        return TYPE_HOW_TO;
    }

    private static class ViewHolder {

        public TextView tvTitle;
        public TextView tvUrl;

        public ViewHolder(View root) {
            tvTitle = (TextView) root.findViewById(R.id.title);
            tvUrl = (TextView) root.findViewById(R.id.url);
        }
    }

    /**
     * Model for "HowTo" type search result item "extData".
     */
    private static class HowToExtData {

        /**
         * Filled by Gson from the JSON member of the same name; {"source":"Guides"} gives
         * "Guides".
         */
        String source;
    }
}
