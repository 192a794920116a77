/*
 * Lists four action kinds: phone call, mail, navigation and no action.
 */
package com.zaldetra.myit.socialprofiles;

public enum ActionType {
  PHONE_CALL, SEND_MAIL, NAVIGATE_TO, NO_ACTION
}
