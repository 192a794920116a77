/*
 * Chained builder around SituationalAlertManager for a message banner shown inside a container
 * view of an activity. Each add or set call forwards to the manager and returns this alert so
 * calls can be chained. The icon, message and button are applied to the alert view at once, while
 * the duration is only read when the alert is shown. show displays it right away, showWithDelay
 * posts the same call to a Handler, and hide asks the manager to take the banner down.
 */
package com.zaldetra.myit.situationalalert;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.View;

public class SituationalAlert {

    private static final int DEFAULT_SHOWING_ALERT_DELAY = 500;

    private SituationalAlertManager mSituationalAlertManager;

    public SituationalAlert(AppCompatActivity activity, int containerId, int transitionDrawableRes) {
        mSituationalAlertManager = new SituationalAlertManager(activity, containerId, transitionDrawableRes);
    }

    public SituationalAlert addDuration(final SituationalAlertDuration duration) {
        mSituationalAlertManager.addDuration(duration);
        return this;
    }

    public SituationalAlert addIcon(int iconResId) {
        mSituationalAlertManager.addIcon(iconResId);
        return this;
    }

    public SituationalAlert addMessage(final CharSequence text) {
        mSituationalAlertManager.addMessage(text);
        return this;
    }

    public SituationalAlert addMessage(final Spanned html) {
        mSituationalAlertManager.addMessage(html);
        return this;
    }

    public SituationalAlert addActionButton(final int actionButtonResId) {
        mSituationalAlertManager.addActionButton(actionButtonResId);
        return this;
    }

    public SituationalAlert addActionButton(final int actionButtonResId, View.OnClickListener onClickListener) {
        mSituationalAlertManager.addActionButton(actionButtonResId, onClickListener);
        return this;
    }

    public SituationalAlert setOnClickListener(final View.OnClickListener onClickListener) {
        mSituationalAlertManager.setOnClickListener(onClickListener);
        return this;
    }

    public SituationalAlert setOnRemoveListener(OnRemoveListener onRemoveListener) {
        mSituationalAlertManager.setOnRemoveListener(onRemoveListener);
        return this;
    }

    public void show() {
        mSituationalAlertManager.onShow();
    }

    public void showWithDelay() {
        showWithDelay(DEFAULT_SHOWING_ALERT_DELAY);
    }

    public void showWithDelay(int delay) {

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread. With the default delay the alert appears after
        // 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delay);
    }

    public void hide() {
        mSituationalAlertManager.onHide();
    }

    public interface OnRemoveListener {
        public void onRemoved();
    }
}
