/*
 * Keeps the side panel's user section and impersonation section in step with the impersonation
 * flag stored in preferences. setUser builds or refreshes the UserPresenter. If impersonation is
 * on and no ImpersonationPresenter exists yet, it also builds one for the stored person. The
 * presenters report back through callbacks: a request opens the search activity through the
 * registered fragment, a decline clears the stored person, and on/off events switch the user state
 * and are passed on to the fragment if it implements the same callback.
 * setOnActivityResultFragment must be called before a search can launch.
 */
package com.zaldetra.myit.menu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.menu.impersonation.ImpersonationDataModel;
import com.zaldetra.myit.menu.impersonation.ImpersonationPresenter;
import com.zaldetra.myit.menu.user.UserDataModel;
import com.zaldetra.myit.menu.user.UserPresenter;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.lang.ref.WeakReference;

public class ImpersonationModePresenter {

    private static String LOG_TAG = "ImpersonationModePresenter";

    private ImpersonationPresenter mImpersonationPresenter;
    private UserPresenter mUserPresenter;
    private Fragment mFragment;
    /**
     * Held weakly so this presenter does not keep the activity alive. impersonationRequested
     * checks for a cleared reference before launching anything.
     */
    private WeakReference<AppCompatActivity> mActivityRef;

    public ImpersonationModePresenter(WeakReference<AppCompatActivity> mActivityRef) {
        this.mActivityRef = mActivityRef;
    }

    public void setOnActivityResultFragment (Fragment mFragment) {
        this.mFragment = mFragment;
    }

    public void setUser(SocialProfileVO user) {
        UserDataModel userDataModel = new UserDataModel(R.layout.left_panel_user_layout, user);

        // The first call builds the presenter and its listener. Later calls only refresh it with
        // the new data model.
        if (mUserPresenter == null)
            initUser(userDataModel);
        else mUserPresenter.refresh(userDataModel);

        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            // Built only when none exists yet; an existing impersonation presenter is left
            // unchanged by this method.
            if(mImpersonationPresenter == null) {
                OBOPerson obo = MyitApplication.getPreferencesManager().getImpersonationPerson();
                ImpersonationDataModel impersonationDataModel = new ImpersonationDataModel(R.layout.impersonation, obo);
                setImpersonation(impersonationDataModel);
                // 1 = impersonation state
                mUserPresenter.setState(1);
            }
        }
    }

    /**
     * Does nothing except log a warning until setUser has created the user presenter.
     */
    public void updateUserState() {
        if (mUserPresenter != null) {
            if (MyitApplication.getPreferencesManager().isImpersonationOn())
                mUserPresenter.setState(1);
            else {
                // 0 = normal state
                mUserPresenter.setState(0);
                // When impersonation is off, the impersonation section is refreshed with a null
                // person, so it no longer shows the previous one.
                if (mImpersonationPresenter != null)
                    mImpersonationPresenter.refresh(new ImpersonationDataModel(R.layout.impersonation, null));
            }
        } else Log.w(LOG_TAG, "user presenter was not created yet");
    }

    /**
     * Releases the impersonation presenter, if one was built. Call it when the activity goes.
     */
    public void release() {
        // Only the impersonation presenter is released here; the user presenter is left as it is.
        if (mImpersonationPresenter != null)
            mImpersonationPresenter.release();
    }

    public void setImpersonation(ImpersonationDataModel impersonationDataModel) {
        if (mImpersonationPresenter == null)
            initImpersonation(impersonationDataModel);
        else mImpersonationPresenter.refresh(impersonationDataModel);
    }

    private void initImpersonation (ImpersonationDataModel impersonationDataModel) {
        mImpersonationPresenter = new ImpersonationPresenter(impersonationDataModel);
        mImpersonationPresenter.setTargetActivity(mActivityRef);
        mImpersonationPresenter.setListener(new ImpersonationPresenter.CallBack() {
            @Override
            public void onRequestAsOn() {
                // The user section is switched before the event is forwarded, so the panel updates
                // even when the fragment does not implement the callback.
                mUserPresenter.setState(1);
                if (mFragment instanceof ImpersonationPresenter.CallBack)
                    ((ImpersonationPresenter.CallBack)mFragment).onRequestAsOn();
            }

            @Override
            public void onRequestAsOff() {
                mUserPresenter.setState(0);
                if (mFragment instanceof ImpersonationPresenter.CallBack)
                    ((ImpersonationPresenter.CallBack)mFragment).onRequestAsOff();
            }
        });
        mImpersonationPresenter.init();
    }

    private void initUser(UserDataModel userDataModel) {
        mUserPresenter = new UserPresenter(userDataModel);
        mUserPresenter.setListener(new UserPresenter.CallBack() {
            @Override
            public void impersonationRequested(SocialProfileVO user) {
                // If the activity is already gone, the request is logged and dropped.
                if (mActivityRef.get() == null) {
                    Log.e(LOG_TAG, "can't start obo search, activity ref is broken");
                    return;
                }

                // With no fragment registered, the request is ignored, because the search result
                // must come back to a fragment.
                if (mFragment != null)
                    launchImpersonationSearch(user);
            }

            @Override
            public void impersonationDeclined() {
                // Removes the stored person and shows the impersonation section with no person.
                MyitApplication.getPreferencesManager().clearImpersonationPerson();
                ImpersonationDataModel noObo = new ImpersonationDataModel(R.layout.impersonation, null);
                mImpersonationPresenter.refresh(noObo);
            }
        });
        mUserPresenter.setTargetActivity(mActivityRef);
        mUserPresenter.init();
    }

    private void launchImpersonationSearch(SocialProfileVO user) {
        Intent intent = new Intent(mActivityRef.get(), ImpersonationOBOSearchActivity.class);
        OBOPerson myPerson = new OBOPerson();
        myPerson.setFirstName(user.getFirstName());
        myPerson.setLastName(user.getLastName());
        // Passes the current user's first and last name as an OBOPerson under "obo_myself_data".
        // Request code 2 is the code the fragment receives in onActivityResult.
        intent.putExtra("obo_myself_data", myPerson);
        mFragment.startActivityForResult(intent, 2);
    }
}
