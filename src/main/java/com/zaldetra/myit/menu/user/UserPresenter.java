/*
 * Links the user menu's data model to a UserView and turns the view's clicks into outside
 * callbacks. Callers construct it with a model, call setTargetActivity, and then call init, which
 * builds the view from the activity's window. setState and refresh rely on that view existing.
 * mState decides whether the change-user link reports an impersonation request for the shown
 * profile or a decline.
 */
package com.zaldetra.myit.menu.user;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldetra.myit.dialogs.FragmentDataPresenter;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.lang.ref.WeakReference;

public class UserPresenter implements FragmentDataPresenter<UserPresenter.CallBack,UserDataModel> {

    private static String LOG_TAG = UserPresenter.class.getSimpleName();
    private transient WeakReference<AppCompatActivity> mActivityRef;
    private transient UserView mUserView;
    private transient CallBack mOuterCallback;
    private UserDataModel mUserDataModel;
    private int mState;

    /**
     * Null is rejected at runtime as well, because the annotation alone is not enforced.
     */
    public UserPresenter(@NonNull UserDataModel userDataModel) {
        if (userDataModel == null) {
            throw new IllegalArgumentException();
        }
        mUserDataModel = userDataModel;
    }


    // 0 - own view, 1 - requesting on behalf of another user
    public void setState(int state) {
        // Repeated values are ignored. mState starts at 0, so a first call with 0 leaves the link
        // text unchanged.
        if (mState == state) {
            return;
        }
        mState = state;
        // Values other than 0 or 1 are stored but only logged.
        if (mState == 0) {
            mUserView.setMyViewMode();
        } else if (mState == 1) {
            mUserView.setRequestAsMode();
        } else {
            Log.i(LOG_TAG, "mode is not described");
        }
    }

    @Override
    public void setTargetActivity(@NonNull WeakReference<AppCompatActivity> activityRef) {
        // Refuses a reference whose activity is already collected, so init can read the window
        // right away.
        if (activityRef.get() == null) {
            throw new IllegalArgumentException();
        }
        mActivityRef = activityRef;
    }

    @Override
    public void init() {
        if (mActivityRef == null) {
            throw new IllegalStateException("Target activity has to be set before initializing");
        }

        // The callback reads mState and mOuterCallback at click time, so later setState or
        // setListener calls take effect without rebuilding the view.
        mUserView = new UserView(new WeakReference<>(mActivityRef.get().getWindow()), mUserDataModel, new UserView.InnerCallback() {
            @Override
            public void onImpersonationLinkClicked() {
                if (mOuterCallback != null) {
                    // Clicks before a listener is set are dropped. State 0 requests impersonation
                    // of the shown profile, and state 1 declines.
                    if (mState == 0) {
                        mOuterCallback.impersonationRequested(mUserDataModel.getSocialProfile());

                    } else if (mState == 1) {
                        mOuterCallback.impersonationDeclined();
                    } else {
                        Log.i(LOG_TAG, "mode is not described");
                    }
                }
            }

            @Override
            public void onOnUserClicked() {
                // The activity may be gone by click time, and then the tap does nothing.
                if (mActivityRef.get() != null) {
                    LaunchHelper.showProfile(mActivityRef.get(), mUserDataModel.getSocialProfile().getElementId());
                }
            }
        });
    }

    @Override
    public void setListener(CallBack callBack) {
        mOuterCallback = callBack;
    }

    @Override
    public void refresh(UserDataModel presetUserVO) {
        // Valid only after init. A null model keeps the view's current one.
        mUserView.refresh(presetUserVO);
    }

    @Override
    public int getViewID() {
        // Returns a fixed 0; the view id stored in the model is not read here.
        return 0;
    }

    public interface CallBack {
        public void impersonationDeclined();

        public void impersonationRequested(SocialProfileVO socialProfileVO);
    }
}
