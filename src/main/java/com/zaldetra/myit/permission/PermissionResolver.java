/*
 * Builder-style entry point for runtime permissions: callers chain createPermissionRequest and
 * setPermissionCallback, then call enqueue. If every permission is already held, the callback runs
 * at once with a granted response. Otherwise PermissionActivity is started with the request and a
 * PermissionResultReceiver, which later hands the response to the same callback.
 */
package com.zaldetra.myit.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

public final class PermissionResolver {

    /**
     * Fixed request code for every request this class builds; PermissionActivity matches system
     * results against it.
     */
    private static final int PERMISSIONS_REQUEST = 101;

    private PermissionRequest mPermissionRequest;
    private PermissionCallback mPermissionCallback;

    private PermissionResolver() {}

    public static PermissionResolver newInstance() {
        return new PermissionResolver();
    }

    public PermissionResolver createPermissionRequest(String[] permissionsRequest) {
        mPermissionRequest = new PermissionRequest(permissionsRequest, PERMISSIONS_REQUEST);
        return this;
    }

    public PermissionResolver setPermissionCallback(PermissionCallback callback) {
        mPermissionCallback = callback;
        return this;
    }

    public void enqueue(Context context) {
        // Both builder calls must have happened first; otherwise enqueue silently does nothing.
        if (mPermissionRequest != null && mPermissionCallback != null) {
            if (!PermissionUtils.hasPermission(context, mPermissionRequest.getPermissions())) {
                // The Handler binds to the calling thread's Looper, so the callback later runs on
                // that thread, and this branch needs a thread with a Looper.
                PermissionResultReceiver receiver = new PermissionResultReceiver(new Handler());
                receiver.setPermissionCallback(mPermissionCallback);

                Intent intent = new Intent(context, PermissionActivity.class);
                intent.putExtra(PermissionConst.PERMISSIONS_REQUEST, mPermissionRequest);
                intent.putExtra(PermissionConst.PERMISSIONS_RESULT_RECEIVER, receiver);
                // NO_HISTORY keeps the permission activity out of the back stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } else {
                //permission already granted
                PermissionResponse response = new PermissionResponse(
                        mPermissionRequest,
                        new int[] {PackageManager.PERMISSION_GRANTED}
                );
                mPermissionCallback.onComplete(response);
            }
        }
    }
}
