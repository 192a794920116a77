/*
 * Shows a how-to search result as a row with a title, taken from the result's name, and a URL
 * line, taken from its source. The row view is inflated once and its text views are cached in a
 * holder stored as the view's tag.
 */
package com.zaldetra.myit.search.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.ImageDownloader;

class SearchResultHowToItem implements SearchResultItem {

    private final SupportSearchResult mSupportSearchResult;

    SearchResultHowToItem(SupportSearchResult item) {
        if (item == null) {
            throw new IllegalArgumentException("supportSearchResult is null");
        }
        mSupportSearchResult = item;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled view is reused as is; the adapter passes only views of the same view type, so
        // the tag is always this class's holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_howto_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindViewHolder(mSupportSearchResult, holder);
        return convertView;
    }

    private void bindViewHolder(SupportSearchResult item, ViewHolder holder) {
        // Both fields are set on every bind, so a recycled row never keeps the text of an earlier
        // result.
        holder.tvTitle.setText(item.name);
        holder.tvUrl.setText(item.source);
    }

    @Override
    public int getViewType() {
        return SupportSearchResult.TYPE_HOW_TO;
    }

    private static class ViewHolder {
        public TextView tvTitle;
        public TextView tvUrl;

        public ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvUrl = (TextView) view.findViewById(R.id.url);
        }
    }
}
