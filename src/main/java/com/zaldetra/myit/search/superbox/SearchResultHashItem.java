/*
 * Renders a "hash" mode search result as a row with a single title. Unlike the sibling row
 * classes, it checks the recycled view's tag before reusing it, so a mismatched view is inflated
 * fresh instead of failing a cast.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Implements {@link com.zaldetra.myit.search.superbox.SearchResultItem} for types: #
 */
class SearchResultHashItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultHashItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // Only new views get a ViewHolder. A recycled convertView that does not carry the tag set
        // here is replaced by a new view.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.search_hash_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) convertView.getTag());
        return convertView;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    private void bindViewHolder(SuperBoxSearchResult superBoxSearchResult, ViewHolder holder) {
        // The display text is set as given; a null display shows an empty title.
        holder.tvTitle.setText(superBoxSearchResult.getDisplay());
    }

    @Override
    public int getViewType() {
        // Constant, because the converter creates this class only for mode "hash".
        return TYPE_HASH;
    }

    private static class ViewHolder {

        public TextView tvTitle;

        public ViewHolder(View root) {
            tvTitle = (TextView) root.findViewById(R.id.title);
        }
    }
}
