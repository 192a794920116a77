/*
 * Callback that receives a boolean check-in state, isCheckedIn.
 */
package com.zaldetra.myit.socialprofiles;

interface CheckInStatusListener {
  void checkInStatusChanged(boolean isCheckedIn);
}
