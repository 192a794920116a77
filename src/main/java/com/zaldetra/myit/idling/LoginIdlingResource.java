/*
 * Lets an Espresso test wait on the login screen. The test hands in the activity's LoginStatus,
 * and each poll of isIdleNow asks it whether the login has finished.
 */
package com.zaldetra.myit.idling;

import android.support.test.espresso.IdlingResource;

import com.zaldetra.myit.activities.LoginActivity;

/**
 * Idle once the login started on the login screen has finished.
 */
public class LoginIdlingResource implements IdlingResource {

    private volatile ResourceCallback mCallback;
    private LoginActivity.LoginStatus mLoginStatus;

    public void setLoginStatus(LoginActivity.LoginStatus loginStatus) {
        mLoginStatus = loginStatus;
    }

    @Override
    public String getName() {
        return LoginIdlingResource.class.getName();
    }

    @Override
    public boolean isIdleNow() {
        // When no status has been set yet, this counts as idle, so nothing is held up before a
        // login is started.
        boolean idle = mLoginStatus == null || mLoginStatus.isLoginFinished();
        if (idle && mCallback != null) {
            mCallback.onTransitionToIdle();
        }
        return idle;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        mCallback = callback;
    }
}
