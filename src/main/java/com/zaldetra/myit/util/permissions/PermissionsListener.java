/*
 * Receives a permission request's outcome: granted only when every requested permission is
 * granted.
 */
package com.zaldetra.myit.util.permissions;

public interface PermissionsListener {
	void onPermissionGranted();
	void onPermissionsDenied();
}
