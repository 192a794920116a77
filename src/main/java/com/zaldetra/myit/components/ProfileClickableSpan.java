/*
 * A clickable text span that opens the detail screen for the id and type string it was built with.
 * Tapping it does nothing when there is no context or when the id equals the profile already on
 * screen. The type "sbe_service" opens the SB profile when the "SBE" feature is on. The type
 * "service" first looks the id up through the data provider and opens details only from the
 * success callback. The other known type strings map straight to a SocialItemType and open
 * ProfileDetailBaseActivity.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.LaunchHelper;

public class ProfileClickableSpan extends TealClickableSpan {

    private static final String TAG = ProfileClickableSpan.class.getName();
    private final Context mContext;
    private final String mId;
    private final String mType;
    private final String mProfileId;


    public ProfileClickableSpan(Context context, String id, String type) {
        this(context, id, type, null);
    }

    /**
     * @param profileId loginId of the currently opened profile instance (if any)
     */
    public ProfileClickableSpan(Context context, String id, String type, String profileId) {
        super(true);
        // Both values are dereferenced unconditionally in onClick, so missing ones are rejected
        // here rather than at tap time.
        if (id == null || type == null) {
            throw new NullPointerException("id == null || type == null");
        }
        mContext = context;
        mId = id;
        mType = type;
        mProfileId = profileId;
    }

    public String getLoginId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public void onClick(View widget) {
        // A link pointing at the profile already open is ignored, so tapping it does not stack a
        // second copy of the same screen.
        if (mContext != null && mId != null && (mProfileId == null || !mId.equals(mProfileId))) {
            Log.d(TAG, "Opening profile for type " + mType + " with id = " + mId);
            // Only this match ignores case. With the feature off, "sbe_service" falls into the
            // else branch, matches no type there, and opens details with a null type.
            if (mType.equalsIgnoreCase("sbe_service")
                    && FeatureSettingsHelper.isFeatureEnabled("SBE")) {
                LaunchHelper.showSBProfile(mContext, mId);
            } else {
                SocialItemType type = null;
                if (mType.equals("location")) {
                    type = SocialItemType.LOCATION;
                } else if (mType.equals("asset")) {
                    type = SocialItemType.ASSET;
                } else if (mType.equals("service")) {
                    // The early return leaves opening the screen to the lookup callback, so an
                    // unknown service never opens a detail screen.
                    checkServiceAndShowDetails(SocialItemType.SERVICE, mId);
                    return;
                } else if (mType.contentEquals("user")) {
                    type = SocialItemType.PEOPLE;
                } else if (mType.contentEquals("group")) {
                    type = SocialItemType.GROUP;
                }
                // An unrecognised type string reaches this call with type still null.
                ProfileDetailBaseActivity.startProfileDetailsActivity(mContext, mId, type);
            }
        }
    }

    private void checkServiceAndShowDetails(final SocialItemType type, final String id) {
        DataProviderFactory.create().localService(new DataListener<Service>() {
            @Override
            public void onSuccess(Service data) {
                ProfileDetailBaseActivity.startProfileDetailsActivity(mContext, id, type);
            }

            @Override
            public void onError(ErrorCode code) {
                // On failure the lookup only logs, and no screen opens.
                Log.w(TAG, "Service: " + mId + " does not exist");
            }
        }, mId);
    }
}
