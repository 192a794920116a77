/*
 * Show and hide requests the alert view sends to its manager.
 */
package com.zaldetra.myit.situationalalert;

public interface SituationalAlertVisibilityListener {
    public void onShow();

    public void onHide();
}
