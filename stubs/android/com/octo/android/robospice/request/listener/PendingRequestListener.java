/*
 * Stand-in for the RoboSpice library (not served from any repository): a small working replacement
 * written for this app, with only the members the app calls. See SpiceManager.
 */
package com.octo.android.robospice.request.listener;

/** A listener for SpiceManager.addListenerIfPending(), also told when no such request is running. */
public interface PendingRequestListener<RESULT> extends RequestListener<RESULT> {

    void onRequestNotFound();
}
