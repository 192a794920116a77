/*
 * Lets an Espresso test wait on the login screen's server check. The test hands in the activity's
 * PingStatus, and each poll of isIdleNow asks it whether the ping has finished.
 */
package com.zaldetra.myit.idling;

import android.support.test.espresso.IdlingResource;

import com.zaldetra.myit.activities.LoginActivity;

/**
 * Idle once the login screen has reached the server (the user name and password step).
 */
public class PingIdlingResource implements IdlingResource {

    private volatile ResourceCallback mCallback;
    private LoginActivity.PingStatus mPingStatus;

    public void setPingStatus(LoginActivity.PingStatus pingStatus) {
        mPingStatus = pingStatus;
    }

    @Override
    public String getName() {
        return PingIdlingResource.class.getName();
    }

    @Override
    public boolean isIdleNow() {
        // When no status has been set, the resource reports idle rather than blocking the test.
        boolean idle = mPingStatus == null || mPingStatus.isPingFinished();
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
