/*
 * ResultReceiver that unpacks the PermissionResponse from PermissionActivity's bundle and passes
 * it to the callback, on the Handler given at construction.
 */
package com.zaldetra.myit.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class PermissionResultReceiver extends ResultReceiver {

    private PermissionCallback mPermissionCallback;

    void setPermissionCallback(PermissionCallback mPermissionCallback) {
        this.mPermissionCallback = mPermissionCallback;
    }

    PermissionResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The callback is set after construction; if it is missing, the result is dropped.
        if (mPermissionCallback != null) {
            PermissionResponse response = resultData.getParcelable(PermissionConst.PERMISSIONS_RESPONSE);
            mPermissionCallback.onComplete(response);
        }
    }
}
