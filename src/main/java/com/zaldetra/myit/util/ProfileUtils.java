/*
 * Builds server URLs for a social item's full profile image and its thumbnail, then loads them
 * into an ImageView through the application's image downloader with a placeholder chosen by item
 * type. The URL builders take the server URL from the preferences manager, a social-type parameter
 * converted from the SocialItemType, and the space-encoded id. removeImageFromCache rebuilds the
 * same two URLs, so it evicts exactly what the loaders requested. A second group reads a floor-map
 * asset status out of a social profile's parsed extra data.
 */
package com.zaldetra.myit.util;

import android.widget.ImageView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.socialprofile.MyITOverlayExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.squareup.picasso.Callback;

public class ProfileUtils {

    public static final String SOCIAL_PROFILE_IMAGE_ATTACHMENT_KEY = "profileImage";

    /**
     * The result has the form <server>/dwp/rest/v2/attachment/content/<socialType>/<encoded
     * id>/profileImage, with the last segment taken from SOCIAL_PROFILE_IMAGE_ATTACHMENT_KEY.
     */
    public static String getProfileImageUrl(SocialItemType type, String id) {
        String socialType = SocialItemType.convertFetchProfileSocialTypeParam(type);
        return String.format("%s/dwp/rest/v2/attachment/content/%s/%s/%s", MyitApplication.getPreferencesManager().getServerUrl(), socialType, EncodeUtils.encodeWithSpace(id),
                SOCIAL_PROFILE_IMAGE_ATTACHMENT_KEY);
    }

    /**
     * Unlike the full image URL, the thumbnail path has no attachment key segment and always ends
     * with the binary=true query.
     */
    public static String getThumbnailUrl(SocialItemType type, String id) {
        String socialType = SocialItemType.convertFetchProfileSocialTypeParam(type);
        return String.format("%s/dwp/rest/v2/attachment/thumbnail/social/%s/%s?binary=true",
                MyitApplication.getPreferencesManager().getServerUrl(), socialType, EncodeUtils.encodeWithSpace(id));
    }

    /**
     * A placeholder is shown right away only when the view has no drawable, so a view that is
     * being reused keeps its current image while the download runs. The scale type is CENTER for
     * placeholders and CENTER_CROP for a loaded photo.
     */
    public static void loadProfileImage(SocialItemType type, String id, final ImageView view) {
        String url = getProfileImageUrl(type, id);

        // The same type-based placeholder is used for the immediate fallback, is passed to the
        // downloader, and is restored in onError.
        final int placeholder = getImagePlaceholder(type);

        //if drawable is NULL - load placeholder synchronously
        if (view.getDrawable() == null) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(placeholder);
        }

        MyitApplication.getInstance().getImageDownloader().load(url, view, placeholder, new Callback() {
            @Override
            public void onSuccess() {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onError() {
                // The scale type is reset together with the image, so a failed load does not leave
                // the placeholder stretched by a CENTER_CROP set for an earlier image.
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setImageResource(placeholder);
            }
        });
    }

    public static void loadThumbnail(SocialItemType type, String id, final ImageView view) {
        String url = getThumbnailUrl(type, id);
        // Thumbnails always use the fixed 70 placeholder whatever the type, and they never change
        // the view's scale type.
        MyitApplication.getInstance().getImageDownloader().load(url, view, R.drawable.placeholder_profile_70, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                view.setImageResource(R.drawable.placeholder_profile_70);
            }
        });
    }

    /**
     * Both URLs must be rebuilt with the loaders' own builders; a URL that differs in any
     * character would not match the entry the downloader stored.
     */
    public static void removeImageFromCache(SocialItemType type, String id) {
        String profileImageUrl = getProfileImageUrl(type, id);
        MyitApplication.getInstance().getImageDownloader().removeCacheEntry(profileImageUrl);

        String thumbnailImageUrl = getThumbnailUrl(type, id);
        MyitApplication.getInstance().getImageDownloader().removeCacheEntry(thumbnailImageUrl);
    }

    public static int getImagePlaceholder(SocialItemType type) {
        // A null type falls back to the same mobile-device placeholder as the default branch, so
        // the method never fails on null.
        if (type == null) {
            return R.drawable.profile_img_mobile_device_placeholder;
        }

        int placeholder;
        switch (type) {
            case PEOPLE:
                placeholder = R.drawable.profile_img_person_placeholder;
                break;
            case ROOM:
                placeholder = R.drawable.profile_img_room_placeholder;
                break;
            case LOCATION:
                placeholder = R.drawable.profile_img_location_placeholder;
                break;
            case SERVICE:
                placeholder = R.drawable.profile_img_service_placeholder;
                break;
            case GROUP:
                placeholder = R.drawable.profile_img_group_placeholder;
                break;
            default:
                placeholder = R.drawable.profile_img_mobile_device_placeholder;
                break;
        }

        return placeholder;
    }


    //region: Floor Map Asset Status
    private static MyITOverlayExtraData getOverlayExtraData(final SocialProfileVO profileVO) {
        if (profileVO == null) {
            return null;
        }
        profileVO.parseExtraData();
        return (MyITOverlayExtraData) profileVO.getExtraData("myITOverlay");
    }

    /**
     * Returns null when the profile is null or yields no overlay data, so callers must handle a
     * missing status.
     */
    public static FloorMapAssetVO.AssetStatus getAssetStatus(final SocialProfileVO profileVO) {
        final MyITOverlayExtraData overlayExtraData = getOverlayExtraData(profileVO);

        if (overlayExtraData == null) {
            return null;
        }

        return overlayExtraData.getAssetStatus();
    }

    public static int getAssetStatusStringId(final SocialProfileVO profileVO) {
        final FloorMapAssetVO.AssetStatus status = getAssetStatus(profileVO);
        // The status passed here may be null; its mapping to a string resource is left to
        // FloorMapAssetVO.getStatusStringId.
        return FloorMapAssetVO.getStatusStringId(status);
    }
    //endregion
}
