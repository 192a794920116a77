/*
 * Holds the social profile shown in the user menu section and passes the view id to the
 * FragmentData constructor; the profile can be replaced after construction.
 */
package com.zaldetra.myit.menu.user;

import com.zaldetra.myit.dialogs.FragmentData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

public class UserDataModel extends FragmentData {

    private SocialProfileVO mSocialProfile;

    public UserDataModel(int viewId,SocialProfileVO socialProfile) {
        super(viewId);
        mSocialProfile = socialProfile;
    }

    public SocialProfileVO getSocialProfile() {
        return mSocialProfile;
    }

    public void setSocialProfile(SocialProfileVO socialProfile) {
        mSocialProfile = socialProfile;
    }
}
