package com.zaldetra.myit.util.permissions;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;

/**
 * Holds at most one pending listener per request code. Checking the same code again before the
 * result arrives replaces the earlier listener.
 */
public class PermissionsFragment extends Fragment{

	public static final String TAG = "PermissionsFragment";

	private SparseArray<PermissionsListener> mPermissionsListeners = new SparseArray<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//  This ensures the fragment is retained across configuration changes such as orientation change:
		setRetainInstance(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// Codes not in PERMISSIONS_LIST are passed to the superclass, and no listener is called
		// for them.
		if (PermissionsConstants.PERMISSIONS_LIST.indexOfKey(requestCode) >= 0) {
			if (grantResults.length == 0) {
				// If request is cancelled, the result arrays are empty.
				onPermissionsDenied(requestCode);
				return;
			}
			// A single denial fails the whole set, for example CAMERA granted but storage denied
			// for PERMISSIONS_PHOTO.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					onPermissionsDenied(requestCode);
					return;
				}
			}
			onPermissionsGranted(requestCode);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void onPermissionsGranted(int requestCode) {
		if (mPermissionsListeners.get(requestCode) != null) {
			mPermissionsListeners.get(requestCode).onPermissionGranted();
			// Removed after firing, so each stored listener is called at most once.
			mPermissionsListeners.remove(requestCode);
		} else {
			Log.e(TAG, "*** Trying to execute NULL callback on onRequestPermissionsResult with requestCode: " + requestCode);
		}
	}

	private void onPermissionsDenied(int requestCode) {
		if (mPermissionsListeners.get(requestCode) != null) {
			mPermissionsListeners.get(requestCode).onPermissionsDenied();
			mPermissionsListeners.remove(requestCode);
		} else {
			Log.e(TAG, "*** Trying to execute NULL callback on onRequestPermissionsResult with requestCode: " + requestCode);
		}
	}

	/**
	 * @param permissions The permissions to display a rationale for.
	 * @param requestCode A request code corresponding to the permission.
	 */
	private void showRationale(final String[] permissions, final int requestCode) {
		// Any dismissal, whether by timeout, back press or tapping outside, leads on to the system
		// permission request.
		AlertDialog dialog = PermissionsHelper.createDialog(getActivity(), requestCode);
		// Dismiss dialog programmatically after  PermissionsConstants.MESSAGE_DURATION millis in case the dialog is still showing
		Handler handler = new Handler();
		Runnable runnable = dialog::dismiss;
		handler.postDelayed(runnable, PermissionsConstants.MESSAGE_DURATION);
		dialog.setOnDismissListener(dialog1 -> {
			// Stops the pending timed dismiss once the dialog is already gone.
			handler.removeCallbacks(runnable);
			requestPermissions(permissions, requestCode);
		});
		dialog.show();
	}

	/**
	 * Request Android Permissions with Rationale disabled
	 *
	 * @param requestCode The permission type to check {@link PermissionsConstants}
	 * @param listener   The permission listener
	 */
	public void checkPermissions(int requestCode, @NonNull PermissionsListener listener) {
		checkPermissions(requestCode, listener, false);
	}

	/**
	 * Request Android Permissions. The requested permissions are depending on the supplied requestCode
	 * @param requestCode The permission type to check {@link PermissionsConstants}
	 * @param listener The permission listener
	 * @param showRationale If true will display a a Rationale message before requesting the permission
	 */
	@TargetApi(23)
	public void checkPermissions(int requestCode, @NonNull PermissionsListener listener, boolean showRationale) {

		// For an unsupported code the listener is never called.
		if (PermissionsConstants.PERMISSIONS_LIST.indexOfKey(requestCode) >= 0) {
			// Check if we have permissions
			String[] permissionsNotGranted = PermissionsHelper.getPermissionsNotGranted(getActivity(),requestCode);
			if (permissionsNotGranted.length > 0) {
				// Store listener to handle request permissions callback
				mPermissionsListeners.put(requestCode, listener);

				if (showRationale && PermissionsHelper.shouldDisplayRationale(getActivity(), requestCode)) {
					// Need to display some rationale for why this permission is needed
					showRationale(permissionsNotGranted, requestCode);
				} else {
					requestPermissions(permissionsNotGranted, requestCode);
				}
			} else {
				// Permission has already been granted
				listener.onPermissionGranted();
			}

		} else {
			Log.e(TAG, "*** Permission type " + requestCode + " is not supported.");
		}
	}

}
