/*
 * Shows an RKM search result as a row with a title and a preview button that opens a preview for
 * this result. The row view is inflated once, its child views are cached in a holder stored as the
 * tag, and every call to createView binds the current result again.
 */
package com.zaldetra.myit.search.support;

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

    private final SupportSearchResult mSupportSearchResult;

    SearchResultRkmItem(SupportSearchResult item) {
        if (item == null) {
            throw new IllegalArgumentException("supportSearchResult is null");
        }
        mSupportSearchResult = item;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_rkm_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The inflater's context is passed on for the preview launch.
        bindViewHolder(mSupportSearchResult, holder, inflater.getContext());
        return convertView;
    }

    private void bindViewHolder(final SupportSearchResult item, ViewHolder holder, final Context context) {
        // The title goes through setSuperboxText rather than setText.
        holder.tvTitle.setSuperboxText(item.title);
        // The listener is set again on every bind, so a recycled row's button opens the result it
        // now shows and not an earlier one; it captures the provider source name and id.
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchHelper.showRkmPreview(context, item.providerSourceName, item.id);
            }
        });
    }

    @Override
    public int getViewType() {
        return SupportSearchResult.TYPE_RKM;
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
