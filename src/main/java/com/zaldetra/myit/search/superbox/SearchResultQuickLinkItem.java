/*
 * Renders a quick-link search result as a list row that shows its title and a URL. The list
 * adapter calls createView with either a recycled row or null. A new row is inflated and its child
 * views are cached in a ViewHolder stored as the row's tag. In both cases bindViewHolder then
 * fills the cached views from the wrapped result.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.QuickLinkExtData;
import com.zaldetra.myit.util.ImageDownloader;
import com.google.gson.Gson;

class SearchResultQuickLinkItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    /**
     * Rejects a null result, so binding and getSuperBoxSearchResult can use the stored result
     * without checks.
     */
    SearchResultQuickLinkItem(SuperBoxSearchResult superBoxSearchResult) {
        if(superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup
            parent, ImageDownloader imageDownloader) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.search_quick_link_item, parent, false);
            view.setTag(new ViewHolder(view));
        }

        // The cast depends on ListView passing back only rows of the same view type, and each of
        // those rows got a ViewHolder when it was inflated here.
        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) view.getTag());
        return view;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    private void bindViewHolder(SuperBoxSearchResult item,
            ViewHolder viewHolder) {
        viewHolder.tvTitle.setText(item.getDisplay());

        // Gson returns null for null or empty ext data. In that case, or when the ext data has no
        // URL, the result's own URL is used.
        QuickLinkExtData extData = new Gson().fromJson(item.getExtData(), QuickLinkExtData.class);
        String url = extData != null ? extData.getUrl() : null;
        if (url == null){
            url = item.getUrl();
        }
        viewHolder.tvUrl.setText(url);
    }

    @Override
    public int getViewType() {
        return TYPE_QUICK_LINK;
    }

    /**
     * Holds the two text views, looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {

        public TextView tvTitle;
        public TextView tvUrl;

        public ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvUrl = (TextView) view.findViewById(R.id.url);
        }
    }
}
