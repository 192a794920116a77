/*
 * Short-lived activity that runs one runtime permission request for PermissionResolver. It reads
 * the request and a ResultReceiver from its intent and asks the system for the whole set if any
 * permission is missing. It reports the outcome through onComplete, which wraps the grant results
 * in a PermissionResponse, sends it to the receiver and finishes.
 */
package com.zaldetra.myit.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.zaldetra.myit.util.RotationLocker;

public final class PermissionActivity extends Activity {

    private PermissionRequest mPermissionRequest;
    private ResultReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        if (getIntent() != null) {
            mPermissionRequest = getIntent().getParcelableExtra(PermissionConst.PERMISSIONS_REQUEST);
            mResultReceiver = getIntent().getParcelableExtra(PermissionConst.PERMISSIONS_RESULT_RECEIVER);

            // If every permission is already held, no dialog is shown and a single
            // PERMISSION_GRANTED entry is reported, even when several permissions were requested;
            // isGranted still returns true for it.
            if (!PermissionUtils.hasPermission(getBaseContext(), mPermissionRequest.getPermissions())) {
                ActivityCompat.requestPermissions(
                        this,
                        mPermissionRequest.getPermissions(),
                        mPermissionRequest.getRequestCode());
            } else {
                //permission already granted
                onComplete(new int[] {PackageManager.PERMISSION_GRANTED});
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only results for this request's code are forwarded. Others go to the default handling,
        // and the activity stays open.
        if(requestCode == mPermissionRequest.getRequestCode()) {
            onComplete(grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onComplete(int[] grantResults) {
        Bundle resultData = new Bundle();

        PermissionResponse response = new PermissionResponse(mPermissionRequest,
                grantResults);
        resultData.putParcelable(PermissionConst.PERMISSIONS_RESPONSE, response);
        // The request code travels as the receiver's resultCode, but the receiver reads only the
        // bundle.
        mResultReceiver.send(mPermissionRequest.getRequestCode(), resultData);

        finish();
    }
}
