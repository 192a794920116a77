/*
 * Renders a knowledge article search result as a row with an icon, a title and a preview button.
 * createView inflates a row and tags it with a ViewHolder only when no recycled row is given.
 * bindViewHolder then loads the image, sets the title and installs a fresh click listener that
 * launches the article preview.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.LaunchHelper;

/**
 * RKM catalog search result item
 */
class SearchResultRkmItem implements SearchResultItem {

	private final CatalogSectionItem mCatalogSectionItem;

	SearchResultRkmItem(CatalogSectionItem catalogSectionItem) {
		if (catalogSectionItem == null) { throw new IllegalArgumentException("catalogSectionItem is null"); }
		mCatalogSectionItem = catalogSectionItem;
	}

	@Override
	public CatalogSectionItem getCatalogSectionItem() {
		return mCatalogSectionItem;
	}

	@Override
	public View createView(LayoutInflater inflater, View convertView, ViewGroup parent,
			ImageDownloader imageDownloader) {

		if (convertView == null) {// if there's no view to re-use, inflate a brand new view for row
			convertView = inflater.inflate(R.layout.search_rkm_item, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		// The inflater's context is passed along so that the preview click has a context to launch
		// from.
		bindViewHolder(mCatalogSectionItem, (ViewHolder) convertView.getTag(), imageDownloader, inflater.getContext());
		return convertView;
	}

	private void bindViewHolder(final CatalogSectionItem item, ViewHolder holder, final ImageDownloader loader,
			final Context context) {

		// The image URL is passed to the loader unconditionally, together with a gray color
		// resource and the how-to drawable.
		loader.load(item.getImageUrl(), holder.ivIcon, R.color.unified_catalog_placeholder_gray, R.drawable.ic_how_to);
		holder.tvTitle.setSuperboxText(TextUtils.isEmpty(item.getLabel()) ? "Knowledge article" : item.getLabel());

		// A new listener is set on each bind, so a recycled row always opens the article it
		// currently shows, not the one it was first created for.
		holder.preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// String.replace removes every occurrence of the prefix. For example, an external
				// id of ks:rkm:42 becomes 42, which is then passed on along with the provider
				// source name.
				final String rkmId = item.getExternalId().replace("ks:rkm:", "");
				LaunchHelper.showRkmPreview(context, item.getProviderSourceName(), rkmId);
			}
		});
	}

	@Override
	public int getViewType() {
		return GlobalSearchResultsAdapter.VIEW_TYPE_RKM;
	}

	private static class ViewHolder {
		public ImageView ivIcon;
		public SuperboxTextView tvTitle;
		public View preview;

		public ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.icon);
			tvTitle = (SuperboxTextView) v.findViewById(R.id.title);
			preview = v.findViewById(R.id.preview_button);
		}
	}
}
