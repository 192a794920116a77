/*
 * Maps each supported request code to the permissions it asks for and to the string resource
 * explaining why. Both tables are keyed by the same four codes.
 */
package com.zaldetra.myit.util.permissions;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zaldetra.myit.R;

public class PermissionsConstants {

	public static final int PERMISSION_DENIED_INTENT_CODE = 400;
	public static final String PERMISSION_DENIED_INTENT_EXTRA = "permissionError";

	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 300;
	public static final int PERMISSIONS_PHOTO = 301;
	public static final int PERMISSIONS_CAMERA = 302;
	public static final int PERMISSIONS_LOCATION_FINE = 303;
	/**
	 * Milliseconds, used both as the rationale dialog's auto-dismiss delay and as the Snackbar
	 * duration.
	 */
	static final int MESSAGE_DURATION = 3500;
	/**
	 * A request code without an entry here is rejected by the fragment's indexOfKey check.
	 */
	static final SparseArray<String[]> PERMISSIONS_LIST	= new SparseArray<>();
    static final SparseIntArray RATIONALES_LIST = new SparseIntArray();

    static {
		PERMISSIONS_LIST.put(PERMISSIONS_WRITE_EXTERNAL_STORAGE, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
		// The photo request asks for two permissions and counts as granted only if both are
		// granted.
		PERMISSIONS_LIST.put(PERMISSIONS_PHOTO, new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
		PERMISSIONS_LIST.put(PERMISSIONS_CAMERA, new String[]{android.Manifest.permission.CAMERA});
		PERMISSIONS_LIST.put(PERMISSIONS_LOCATION_FINE, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});

        // Every key in PERMISSIONS_LIST needs an entry here; SparseIntArray.get returns 0 for a
        // missing key, and getString cannot resolve that.
        RATIONALES_LIST.put(PERMISSIONS_WRITE_EXTERNAL_STORAGE, R.string.permissions_rationale_storage);
        RATIONALES_LIST.put(PERMISSIONS_PHOTO, R.string.permissions_rationale_photo);
        RATIONALES_LIST.put(PERMISSIONS_CAMERA, R.string.permissions_rationale_camera);
        RATIONALES_LIST.put(PERMISSIONS_LOCATION_FINE, R.string.permissions_rationale_location);
    }

}
