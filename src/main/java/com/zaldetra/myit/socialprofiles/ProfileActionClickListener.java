/*
 * Runs one fixed action for a profile field when clicked. For PHONE_CALL, the trimmed value goes
 * to the PhoneCallback given through setPhoneCallback. For SEND_MAIL and NAVIGATE_TO, LaunchHelper
 * gets the context and the untrimmed value. The action, value and context are fixed at
 * construction; only the callback can be set or replaced later.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zaldetra.myit.util.LaunchHelper;

public class ProfileActionClickListener implements View.OnClickListener {
    private static final String TAG = ProfileActionClickListener.class.getSimpleName();

    private PhoneCallback mPhoneCallback;
    private final ActionType action;
    private final String value;
    private final Context context;

    ProfileActionClickListener(Context context, ActionType type, String data) {
        this.action = type;
        this.value = data;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch(action) {
            case PHONE_CALL:
                if (mPhoneCallback != null) {
                    mPhoneCallback.onPhoneCall(value.trim());
                } else {
                    Log.w(TAG, "PhoneCallback is null");
                }
                break;

            case SEND_MAIL:
                LaunchHelper.performSendMailAction(context, value);
                break;

            case NAVIGATE_TO:
                LaunchHelper.performNavigateToAction(context, value);
                break;

        }

    }

    public void setPhoneCallback(PhoneCallback phoneCallback) {
        mPhoneCallback = phoneCallback;
    }
}
