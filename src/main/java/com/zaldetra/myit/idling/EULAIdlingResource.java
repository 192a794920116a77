/*
 * Lets an Espresso test wait for the end user licence dialog. The test hands the dialog in with
 * setAlertDialog, and each poll of isIdleNow reports idle only while that dialog is showing.
 */
package com.zaldetra.myit.idling;

import android.support.test.espresso.IdlingResource;
import android.support.v7.app.AlertDialog;

/**
 * Idle while the end user licence dialog is on screen, so that a test can answer it.
 */
public class EULAIdlingResource implements IdlingResource {

    private volatile ResourceCallback mCallback;
    private AlertDialog mAlertDialog;

    public void setAlertDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }

    @Override
    public String getName() {
        return EULAIdlingResource.class.getName();
    }

    @Override
    public boolean isIdleNow() {
        // Before any dialog is set, the resource stays busy, so Espresso blocks until one is
        // shown.
        boolean idle = mAlertDialog != null && mAlertDialog.isShowing();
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
