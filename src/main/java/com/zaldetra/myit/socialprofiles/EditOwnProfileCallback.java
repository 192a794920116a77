/*
 * Host callback that EditOwnProfileFragment calls with its data-changed flag.
 */
package com.zaldetra.myit.socialprofiles;

public interface EditOwnProfileCallback {
  void onNewDataAdded(boolean isDataAdded);
}
