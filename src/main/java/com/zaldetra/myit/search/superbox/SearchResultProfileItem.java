/*
 * Renders directory results (users, groups, locations, assets and service availability) as a row
 * with a title, an icon and a type label. SuperBoxSearchResult.getSocialItemType maps the result's
 * type string to a SocialItemType, and that one value drives the reported view type, the
 * placeholder image, the thumbnail request and the label text. A SocialItemType outside those five
 * makes getViewType and the label lookup throw IllegalArgumentException.
 */
package com.zaldetra.myit.search.superbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.ImageDownloader;

/**
 * Implements {@link com.zaldetra.myit.search.superbox.SearchResultItem} for types: asset location group
 * people service
 */
class SearchResultProfileItem implements SearchResultItem {

    private final SuperBoxSearchResult mSuperBoxSearchResult;

    SearchResultProfileItem(SuperBoxSearchResult superBoxSearchResult) {
        if (superBoxSearchResult == null) {
            throw new IllegalArgumentException("superBoxSearchResult is null");
        }
        mSuperBoxSearchResult = superBoxSearchResult;
    }

    @Override
    public int getViewType() {
        // Derived from the type string on each call rather than stored. SERVICE maps to
        // TYPE_SERVICE_AVAILABILITY, the constant for which the converter routes results to this
        // class.
        SocialItemType type = SuperBoxSearchResult.getSocialItemType(mSuperBoxSearchResult.getType());
        switch (type) {
            case PEOPLE:
                return TYPE_USER;
            case LOCATION:
                return TYPE_LOCATION;
            case ASSET:
                return TYPE_ASSET;
            case GROUP:
                return TYPE_GROUP;
            case SERVICE:
                return TYPE_SERVICE_AVAILABILITY;
            default:
                throw new IllegalArgumentException("Unsupported item type: " + mSuperBoxSearchResult.getType());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, ViewGroup parent, ImageDownloader imageDownloader) {
        // A recycled view must carry this class's ViewHolder, or the cast below fails.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_profile_item, parent, false);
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
        holder.tvTitle.setText(superBoxSearchResult.getDisplay());
        // The type's default image is set first, replacing whatever image a recycled row held.
        holder.piiIcon.setImageResource(ProfileImageIcon.selectDefaultImageForSocialType(
                SuperBoxSearchResult.getSocialItemType(superBoxSearchResult.getType())));

        // A new thumbnail task is started on every bind, with the same social type used for the
        // placeholder.
        new ProfileThumbnailTask(holder.piiIcon.getContext(),superBoxSearchResult.getId(),
                holder.piiIcon,SuperBoxSearchResult.getSocialItemType(superBoxSearchResult.getType())).execute();

        // getSocialItemTypeString returns a string resource id, so this uses the TextView overload
        // that looks the text up in resources.
        holder.tvType.setText(getSocialItemTypeString(SuperBoxSearchResult.getSocialItemType(superBoxSearchResult.getType())));
    }

    /**
     * ASSET and SERVICE share the same label resource; any other unmapped type throws.
     */
    private int getSocialItemTypeString(SocialItemType type) {
        switch (type) {
            case PEOPLE:
                return R.string.search_result_user;
            case LOCATION:
                return R.string.search_result_location;
            case ASSET:
                return R.string.search_result_item;
            case GROUP:
                return R.string.search_result_group;
            case SERVICE:
                return R.string.search_result_item;
            default:
                throw new IllegalArgumentException("Unsupported social item type: " + type);
        }
    }

    private static class ViewHolder {

        ProfileImageIcon piiIcon;
        TextView tvTitle;
        TextView tvType;

        public ViewHolder(View root) {
            piiIcon = (ProfileImageIcon) root.findViewById(R.id.icon);
            piiIcon.bHonorXMLsize = true;
            tvTitle = (TextView) root.findViewById(R.id.title);
            tvType = (TextView) root.findViewById(R.id.type);
        }
    }
}
