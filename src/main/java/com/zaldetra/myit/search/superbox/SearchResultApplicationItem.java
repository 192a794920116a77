/*
 * Renders an "application" search result as a list row with a title and an icon. createView
 * inflates the row layout only when no recycled view is given, keeps the child views in a
 * ViewHolder stored as the view tag, and then binds the wrapped result's display text and base64
 * thumbnail into it.
 */
package com.zaldetra.myit.search.superbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Implements {@link com.zaldetra.myit.search.superbox.SearchResultItem} for types: application.
 */
class SearchResultApplicationItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultApplicationItem(SuperBoxSearchResult superBoxSearchResult) {
        // A null result is rejected here, so every later call can use mSuperBoxSearchResult
        // without a null check.
        if (superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled convertView must carry this class's ViewHolder tag. A view from another row
        // type makes the cast below throw ClassCastException.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_application_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder(mSuperBoxSearchResult, (ViewHolder) convertView.getTag(), imageDownloader);
        return convertView;
    }

    @Override
    public SuperBoxSearchResult getSuperBoxSearchResult() {
        return mSuperBoxSearchResult;
    }

    private void bindViewHolder(SuperBoxSearchResult superBoxSearchResult, ViewHolder holder, ImageDownloader imageDownloader) {
        // [TITLE]
        String title = superBoxSearchResult.getDisplay();
        // Display text containing "@[" goes through superbox formatting without links. Any other
        // text, including null or empty, is set as plain text.
        if (!TextUtils.isEmpty(title) && title.contains("@[")) {
            holder.stvTitle.setSuperboxText(superBoxSearchResult.getDisplay(),
                    SuperboxTextView.HIGHLIGHT_MODE.NO_LINKS);
        } else {
            holder.stvTitle.setText(title);
        }
        // [ICON]
        holder.piiIcon.setImageDataBase64(superBoxSearchResult.getThumbnail());
    }

    @Override
    public int getViewType() {
        return TYPE_APPLICATION;
    }

    private static class ViewHolder {

        ProfileImageIcon piiIcon;
        SuperboxTextView stvTitle;

        public ViewHolder(View root) {
            piiIcon = (ProfileImageIcon) root.findViewById(R.id.icon);
            piiIcon.bHonorXMLsize = true;
            stvTitle = (SuperboxTextView) root.findViewById(R.id.title);
        }
    }
}
