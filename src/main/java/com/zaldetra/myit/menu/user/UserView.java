/*
 * Binds the user section of a window: the name text, the portrait and the change-user link. The
 * constructor looks up those views through a weakly held window. Only when that lookup succeeds
 * does it fill them from the model and wire their clicks to the InnerCallback. refresh rebinds
 * from a new or the current model, and the two mode setters only swap the link's label.
 */
package com.zaldetra.myit.menu.user;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.menu.impersonation.ImpersonationView;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.StringResourceUtils;

import java.lang.ref.WeakReference;

public class UserView {

    private static String LOG_TAG = ImpersonationView.class.getSimpleName();
    private WeakReference<Window> mParentWindow;
    private UserDataModel mUserDataModel;
    private InnerCallback mInnerCallback;

    private TextView mUserLoginName;

    private ImageView mUserPicture;

    /**
     * Switch to my view textView
     */
    private TextView mSwitchUserLink;

    /**
     * Default view constructor.
     *
     * @param window         root window.
     * @param userDataModel fragment data.
     * @param callback       action callback.
     */
    protected UserView(@NonNull WeakReference<Window> window, @NonNull UserDataModel userDataModel, @NonNull InnerCallback callback) {
        mParentWindow = window;
        mUserDataModel = userDataModel;
        mInnerCallback = callback;
        // If the window is gone or a checked view is absent, nothing is filled and no listeners
        // are set.
        if (initializeViews()) {
            initViewData();
        }
    }


    private void initViewData() {
        // The display name is read again on every bind, so refresh picks up a changed profile.
        String userNameText = mUserDataModel.getSocialProfile().getDisplayName();
        mUserLoginName.setText(userNameText);
        // setOnClickListener replaces any earlier listener, so rebinding on refresh does not stack
        // handlers.
        mSwitchUserLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInnerCallback.onImpersonationLinkClicked();
            }
        });

        // The portrait is loaded by the profile's element id as a people item.
        ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, mUserDataModel.getSocialProfile().getElementId(), mUserPicture);

        // The portrait and the name both open the profile through the same callback.
        mUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInnerCallback.onOnUserClicked();
            }
        });

        mUserLoginName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInnerCallback.onOnUserClicked();
            }
        });

        // The link is shown only when the stored preferences grant the privilege and the named
        // feature setting is on. Otherwise it is set to GONE and takes no layout space.
        if (MyitApplication.getPreferencesManager().hasOboPrivileges() && FeatureSettingsHelper.isFeatureEnabled("SBE")) {
            mSwitchUserLink.setVisibility(View.VISIBLE);
        } else {
            mSwitchUserLink.setVisibility(View.GONE);
        }
    }

    private boolean initializeViews() {
        boolean result = true;
        // The window is fetched once, so the null check and the lookups use the same object.
        Window window = mParentWindow.get();
        if (window == null) {
            Log.e(LOG_TAG, "main window is invalid, = " + mParentWindow.get());
            result = false;
        } else {
            mUserLoginName = (TextView) window.findViewById(R.id.txtName);
            mSwitchUserLink = (TextView) window.findViewById(R.id.change_user);
            mUserPicture = (ImageView) window.findViewById(R.id.user_portrait);
            // The portrait's accessibility description combines the display name with the profile
            // screen title string.
            mUserPicture.setContentDescription(StringResourceUtils.getConcatWithSpace(mUserDataModel.getSocialProfile().getDisplayName(),
                    StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title)));
            // Only the name and link views are checked, and the method's result is just that
            // check.
            result = checkViews(mUserLoginName,mSwitchUserLink);
        }
        return result;
    }

    /**
     * Returns false at the first null view, and true when given no views.
     */
    private boolean checkViews(View... views) {
        boolean result = true;
        for (int i = 0; i < views.length; i++) {
            result &= (views[i] != null);
            if (result == false) {
                return false;
            }
        }
        return result;
    }

    public void refresh(UserDataModel userDataModel) {
        // A null model keeps the current one, so refresh(null) simply rebinds the existing
        // profile.
        if (userDataModel != null) {
            mUserDataModel = userDataModel;
        }
        initViewData();
    }

    public void setMyViewMode() {
        // In own-view mode the link shows the impersonation search title, read from the
        // application's resources.
        String title = MyitApplication.getInstance().getResources().getString(R.string.impersonation_search_title);
        mSwitchUserLink.setText(title);
    }

    public void setRequestAsMode() {
        // In request-as mode the link offers to switch back to the user's own view.
        String title = MyitApplication.getInstance().getResources().getString(R.string.impersonation_switch_to_my_view);
        mSwitchUserLink.setText(title);
    }

    /**
     * InnerCallback. Interface for this view listeners.
     */
    protected interface InnerCallback {

        /**
         * Button "Change user" clicked.
         * */
        public void onImpersonationLinkClicked();

        /**
         * Fired when either the portrait or the name is tapped.
         */
        public void onOnUserClicked();
    }
}
