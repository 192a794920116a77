/*
 * Shows a service request search result as a row with an icon, a title, a category name and an
 * entitlement badge. createView inflates a row and tags it with a ViewHolder only when no recycled
 * row is given. bindViewHolder then fills all four views for the current item, using its label,
 * its image URL and its SrmExtData.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SrmExtData;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Service Requests catalog search result item
 */
class SearchResultSrmItem extends SearchResultEntitleableItem {

	/**
	 * Source item; the constructor rejects null.
	 */
	private final CatalogSectionItem mCatalogSectionItem;

	SearchResultSrmItem(CatalogSectionItem catalogSectionItem) {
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
			convertView = inflater.inflate(R.layout.search_srm_item, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		// Runs for both new and recycled rows, so every field reflects this item.
		bindViewHolder(mCatalogSectionItem, (ViewHolder) convertView.getTag(), imageDownloader);
		return convertView;
	}

	private void bindViewHolder(final CatalogSectionItem item, ViewHolder holder, final ImageDownloader loader) {
		loader.load(item.getImageUrl(), holder.ivIcon);

		// A null or empty label shows a fixed fallback title.
		holder.tvTitle.setText(TextUtils.isEmpty(item.getLabel()) ? "Service request" : item.getLabel());
		// Precondition: the ext data must be SrmExtData, or this cast throws ClassCastException.
		SrmExtData extData = (SrmExtData) item.getExtData();
		holder.tvCategory.setText(extData.getCategoryName());

		// SRD's are always entitled
		super.setEntitledBadge(true, holder.ivEntitled);
	}

	@Override
	public int getViewType() {
		return GlobalSearchResultsAdapter.VIEW_TYPE_SRM;
	}

	/**
	 * Holds the child views, looked up once per inflated row.
	 */
	private static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvCategory;
		public ImageView ivEntitled;

		public ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.icon);
			tvTitle = (TextView) v.findViewById(R.id.title);
			tvCategory = (TextView) v.findViewById(R.id.category);
			ivEntitled = (ImageView) v.findViewById(R.id.entitledIcon);
		}
	}
}
