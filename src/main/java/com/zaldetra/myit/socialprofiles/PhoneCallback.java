/*
 * Receives the trimmed number when a phone-call profile action is clicked.
 */
package com.zaldetra.myit.socialprofiles;

public interface PhoneCallback {
    void onPhoneCall(String phoneNumber);
}
