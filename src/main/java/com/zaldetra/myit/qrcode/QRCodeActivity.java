/*
 * Shows no screen of its own: it gets camera permission, starts a QR-only scan and returns the
 * decoded text to the activity that started it. onCreate attaches a permissions fragment found by
 * tag, reusing the existing one so that recreation does not add a second. onResume asks that
 * fragment for camera permission on every resume. If permission is granted, the scan starts
 * through IntentIntegrator with the custom capture screen; if it is denied, the activity finishes
 * with RESULT_CANCELED and an error extra. onActivityResult returns the scanned contents under
 * BARCODE_RESULT and finishes.
 */
package com.zaldetra.myit.qrcode;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRCodeActivity extends AppCompatActivity {
    /**
     * Extra key under which the caller receives the scanned text.
     */
    public static final String BARCODE_RESULT = "barcodeResult";
    private static final String TAG = "QRCodeActivity";
    private PermissionsFragment mPermissionsFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the fragment by tag first because the fragment manager restores it after
        // recreation, so adding one every time would stack duplicates.
        mPermissionsFragment = ((PermissionsFragment) getSupportFragmentManager().findFragmentByTag("PermissionsFragment"));

        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            getSupportFragmentManager().beginTransaction().add(mPermissionsFragment, "PermissionsFragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so permission granted or revoked while the user was away is
        // evaluated again before a scan starts.
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_CAMERA, new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                startScan();
            }

            @Override
            public void onPermissionsDenied() {
                Intent intent = new Intent();
                // Lets the caller tell a permission refusal apart from an ordinary cancel.
                intent.putExtra("permissionError", PermissionsConstants.PERMISSION_DENIED_INTENT_CODE);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void startScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(BarcodeFormat.QR_CODE.name());
        integrator.setPrompt(getString(R.string.scanning));
        // Falls back to camera 0 when no back-facing camera is found or the camera list cannot be
        // read.
        int cameraId = getBackCameraId();
        integrator.setCameraId(cameraId);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(false);
        // The custom capture activity hides the viewfinder and restyles the prompt text set above.
        integrator.setCaptureActivity(BarcodePortraitActivity.class);
        integrator.initiateScan();
    }

    /**
     * Returns the first camera whose lens faces back and parses its camera2 id string as an
     * integer for the integrator. For example, ids ["1","0"] with "0" facing back give 0.
     */
    private int getBackCameraId() {
        int cameraId = 0;
        try {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            if (manager != null) {
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                    // LENS_FACING can be absent, so the null check must come before the unboxing
                    // comparison.
                    Integer lenseFacingCamera = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lenseFacingCamera != null && lenseFacingCamera == CameraMetadata.LENS_FACING_BACK) {
                        cameraId = Integer.parseInt(id);
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, e.getMessage());
        }
        return cameraId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code is handled here; any other code goes to the superclass.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // RESULT_OK with null contents means no text came back. The user sees a toast
                    // and no result is set, so the caller gets the default RESULT_CANCELED.
                    if (result.getContents() == null) {
                        Toast.makeText(this, getString(R.string.qr_cancelled), Toast.LENGTH_LONG).show();
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(BARCODE_RESULT, result.getContents());
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            }

            // Finishes for every scanner result, including a cancel, because this activity sets no
            // layout to return to.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
