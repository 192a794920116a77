/*
 * Receives the PermissionResponse when a request made through PermissionResolver completes.
 */
package com.zaldetra.myit.permission;

public interface PermissionCallback {
    void onComplete(PermissionResponse response);
}
