/*
 * Renders the post-like search results that the converter routes here (microblog, service,
 * check-in, check-out and reservation) as a row with a formatted title and an icon. Binding always
 * passes the display text through superbox formatting without links. For type "service" the icon
 * is a fixed cloud placeholder. For any other type, a FeedItemProfileThumbnailTask is started with
 * the result's id, the icon view and SocialItemType.PEOPLE.
 */
package com.zaldetra.myit.search.superbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.tasks.FeedItemProfileThumbnailTask;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Implements {@link com.zaldetra.myit.search.superbox.SearchResultItem} for types: post
 */
class SearchResultPostItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultPostItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled view must carry this class's ViewHolder, or the cast below fails.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_post_item, parent, false);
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
        holder.stvTitle.setSuperboxText(superBoxSearchResult.getDisplay(),
                SuperboxTextView.HIGHLIGHT_MODE.NO_LINKS);
        // [ICON]
        String type = superBoxSearchResult.getType();
        // The match ignores case, so "Service" from the converter's TYPE_SERVICE lands here. A
        // null or empty type takes the thumbnail branch.
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("service")) {
            holder.piiIcon.setImageResource(R.drawable.placeholder_cloud_80);
        } else {
            // A new task is started on every bind, including rebinds of a recycled view. PEOPLE is
            // passed whatever the post's own type is.
            new FeedItemProfileThumbnailTask(holder.piiIcon.getContext(), superBoxSearchResult.getId(),
                    holder.piiIcon, SocialItemType.PEOPLE).execute();
        }
    }

    @Override
    public int getViewType() {
        // Reported for all five types routed here, not only microblog, so they all share one view
        // type.
        return TYPE_MICROBLOG;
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
